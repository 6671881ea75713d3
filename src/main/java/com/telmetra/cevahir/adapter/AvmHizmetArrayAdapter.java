/*
 * Supplies service items' titles to TextArrayAdapter, picking the Turkish or English title using a
 * language flag fixed when the adapter is built.
 */
package com.telmetra.cevahir.adapter;

import android.content.Context;

import com.telmetra.cevahir.model.AvmHizmetItem;

import java.util.List;

public class AvmHizmetArrayAdapter extends TextArrayAdapter<AvmHizmetItem> {
	
	private int current_language;
	
	public AvmHizmetArrayAdapter(Context context, List<AvmHizmetItem> _items) {
		super(context, _items);
		current_language = 0;
	}
	
	/**
	 * Only the exact string "tr" selects title. Any other value, including "TR" or "en", selects
	 * title_eng, and a null locale throws NullPointerException.
	 */
	public AvmHizmetArrayAdapter(Context context, List<AvmHizmetItem> _items, String locale) {
		super(context, _items);
		if (locale.equals("tr")) {
			current_language = 0;
		} else {
			current_language = 1;
		}
	}
	
	@Override
	public String getText(int position) {
		String title;
		switch (current_language) {
			case 0:
				title = items.get(position).title;
				break;
			default:
				title = items.get(position).title_eng;
				break;
		}
		return title;
	}
}
