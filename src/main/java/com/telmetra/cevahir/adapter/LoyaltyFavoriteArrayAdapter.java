package com.telmetra.cevahir.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmetra.cevahir.R;
import com.telmetra.cevahir.model.AvmStoreItem;
import com.telmetra.cevahir.model.loyalty.PrivateStore;

import java.util.List;

/**
 * Store rows as in the store list, with a check mark on the user's favourite stores. The favourites
 * list is read on every bind, so changes to it show after notifyDataSetChanged.
 */
public class LoyaltyFavoriteArrayAdapter extends NavigationStoreArrayAdapter {
	private final List<PrivateStore> favoriteList;

	public LoyaltyFavoriteArrayAdapter(Context context, List<AvmStoreItem> storeList, List<PrivateStore> favoriteList, String indexer) {
		super(context, storeList, indexer);
		this.favoriteList = favoriteList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = super.getView(position, convertView, parent);
		boolean isFavorite = false;
		for (PrivateStore favorite : favoriteList) {
			if (favorite.storeid == getItem(position).storeid) {
				isFavorite = true;
				break;
			}
		}
		((TextView) rowView.findViewById(R.id.storeNameTextView)).setCompoundDrawablesWithIntrinsicBounds(
				0, 0, isFavorite ? R.drawable.shoppinglist_checked : R.drawable.shoppinglist_uncheck, 0);
		return rowView;
	}
}
