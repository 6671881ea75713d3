/*
 * Feeds current-news items to the image-and-two-line-text base: getTitle as the text, and
 * getImageUrl appended to a fixed host prefix as the image URL.
 */
package com.telmetra.cevahir.adapter;

import android.content.Context;

import com.telmetra.cevahir.model.GuncelItem;

import java.util.List;

public class AvmGuncelArrayAdapter extends ImageAndTwoLineTextArrayAdapter<GuncelItem> {
	
	public AvmGuncelArrayAdapter(Context context, List<GuncelItem> _items) {
		super(context, _items);
	}

	@Override
	public String getText(int position) {
		return items.get(position).getTitle();
	}
	
	@Override
	public String getImageUrl(int position) {
		return "http://cevahir.avmpanel.com" + items.get(position).getImageUrl();
	}
	
	/**
	 * These items have no read state, so every row gets the light text color.
	 */
	@Override
	public boolean isRead(int position) {
		return false;
	}
}
