/*
 * Feeds private campaigns to the image-and-two-line-text base: the title, small_image appended to
 * a fixed host prefix, and each campaign's own isread flag, which grays the row text once the
 * campaign is read.
 */
package com.telmetra.cevahir.adapter;

import android.content.Context;

import com.telmetra.cevahir.model.loyalty.PrivateCampaign;

import java.util.List;

public class LoyaltyFirsatArrayAdapter extends ImageAndTwoLineTextArrayAdapter<PrivateCampaign> {

	public LoyaltyFirsatArrayAdapter(Context context, List<PrivateCampaign> _items) {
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
	
	@Override
	public boolean isRead(int position) {
		return items.get(position).isread;
	}
}
