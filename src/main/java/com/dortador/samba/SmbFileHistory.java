/*
 * Records one history entry: the SMB directory visited plus the list position and pixel top offset
 * used to restore its scroll. The directory is fixed once set, while the scroll values can be
 * updated later.
 */
package com.dortador.samba;

import jcifs.smb.SmbFile;

public class SmbFileHistory {
	private SmbFile mDirectory;
	private int mPosition, mTop;

	public SmbFileHistory(SmbFile directory, int position, int top) {
		mDirectory = directory;
		mPosition = position;
		mTop = top;
	}

	public SmbFile getDirectory() {
		return mDirectory;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setTop(int top) {
		mTop = top;
	}

	public int getTop() {
		return mTop;
	}
}
