package com.dortador.lindamanager;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
