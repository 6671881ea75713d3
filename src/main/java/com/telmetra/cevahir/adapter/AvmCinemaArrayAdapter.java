/*
 * Lists cinema items as rows holding a title and a poster image. AQuery loads the poster from the
 * item's big_image URL and shows a spinner while it loads. getView reuses rows through a
 * ViewHolder kept in the view's tag, then fills each row from getText and getImageUrl.
 */
package com.telmetra.cevahir.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telmetra.cevahir.R;
import com.telmetra.cevahir.model.AvmCinemaItem;

import java.util.List;

public class AvmCinemaArrayAdapter extends ArrayAdapter<AvmCinemaItem> {

	private final Activity context;
	private final List<AvmCinemaItem> items;

	public AvmCinemaArrayAdapter(Context context, List<AvmCinemaItem> _items) {
		super(context, R.layout.avm_cinema_item, _items);

		// The cast is needed because getView calls getLayoutInflater on an Activity; passing any
		// other Context throws ClassCastException here.
		this.context = (Activity) context;
		this.items = _items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// Only a new row is inflated and has its child views looked up; a recycled row already
		// carries its ViewHolder in the tag.
		if (rowView == null) {
			LayoutInflater layoutInflater = context.getLayoutInflater();
			rowView = layoutInflater.inflate(R.layout.avm_cinema_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) rowView.findViewById(R.id.cinemaTitleText);
			viewHolder.progress = (ProgressBar) rowView.findViewById(R.id.cinemaPosterProgress);
			viewHolder.image = (ImageView) rowView.findViewById(R.id.cinemaPosterImageView);
			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();

		String text = getText(position);
		AQuery aq = new AQuery(rowView);

		String url = getImageUrl(position);
		
		aq.id(holder.text).text(text);
		// The two true flags turn on AQuery's memory and file caches; big_image is used as stored,
		// with no host prefix added.
		aq.id(holder.image).progress(holder.progress).image(url, true, true);

		return rowView;
	}

	public String getText(int position) {
		return items.get(position).title;
	}

	public String getImageUrl(int position) {
		return items.get(position).big_image;
	}

	static class ViewHolder {
		public TextView text;
		public ProgressBar progress;
		public ImageView image;
	}
}
