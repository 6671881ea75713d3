package com.telmetra.cevahir.adapter;

import android.content.Context;

import com.telmetra.cevahir.model.AvmStoreItem;

import java.util.List;

/**
 * The store list's rows: the same letter sections, floor labels and name filter as the navigation
 * store list.
 */
public class StoreArrayAdapter extends NavigationStoreArrayAdapter {

	public StoreArrayAdapter(Context context, List<AvmStoreItem> storeList, String indexer) {
		super(context, storeList, indexer);
	}
}
