/*
 * Supplies each AvmItem's name as the text for its position, through the getText hook of
 * TextArrayAdapter.
 */
package com.telmetra.cevahir.adapter;

import android.content.Context;

import com.telmetra.cevahir.model.AvmItem;

import java.util.List;

public class AvmArrayAdapter extends TextArrayAdapter<AvmItem> {

	public AvmArrayAdapter(Context context, List<AvmItem> _items) {
		super(context, _items);
	}
	
	@Override
	public String getText(int position) {
		return items.get(position).name;
	}
	
}
