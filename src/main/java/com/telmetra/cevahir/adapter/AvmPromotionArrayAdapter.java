/*
 * Feeds promotion items to the image-and-two-line-text base: the title as the text, and
 * small_image appended to a fixed host prefix as the image URL.
 */
package com.telmetra.cevahir.adapter;

import android.content.Context;

import com.telmetra.cevahir.model.AvmPromotionItem;

import java.util.List;

public class AvmPromotionArrayAdapter extends ImageAndTwoLineTextArrayAdapter<AvmPromotionItem> {

	public AvmPromotionArrayAdapter(Context context, List<AvmPromotionItem> _items) {
		super(context, _items);
	}
	
	@Override
	public String getText(int position) {
		return items.get(position).title;
	}
	
	@Override
	public String getImageUrl(int position) {
		return "http://cevahir.avmpanel.com" + items.get(position).small_image;
	}
	
	/**
	 * Promotions have no read state, so the base always draws their text in the light color.
	 */
	@Override
	public boolean isRead(int position) {
		return false;
	}
}
