/*
 * One page of a JSON feed: its items, and whether more follow.
 */
package com.lorvivio.android.models;

import com.google.api.client.util.Key;

import java.util.ArrayList;

/**
 * Model for a feed
 */
public class Feed<T> {
	@Key
	public ArrayList<T> list;

	@Key("has_more")
	public boolean hasMore;
}
