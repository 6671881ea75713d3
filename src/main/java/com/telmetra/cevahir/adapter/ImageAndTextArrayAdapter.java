/*
 * Abstract base for rows that show a title and an image loaded from a URL; subclasses supply only
 * getText and getImageUrl for each position. getView inflates a row once, keeps its child views in
 * a ViewHolder on the tag, and rebinds the text and image on every call so that a recycled row
 * shows the current item.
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

import java.util.List;

public abstract class ImageAndTextArrayAdapter<T> extends ArrayAdapter<T> {

	protected final Activity context;
	protected final List<T> items;

	public ImageAndTextArrayAdapter(Context context, List<T> _items) {
		super(context, R.layout.image_and_text_item, _items);

		// The Context must be an Activity, because getView uses its layout inflater; any other
		// Context throws ClassCastException.
		this.context = (Activity) context;
		this.items = _items;
	}

	static class ViewHolder {
		public TextView text;
		public ProgressBar progress;
		public ImageView image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater layoutInflater = context.getLayoutInflater();
			rowView = layoutInflater.inflate(R.layout.image_and_text_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) rowView.findViewById(R.id.titleTextView);
			viewHolder.progress = (ProgressBar) rowView.findViewById(R.id.logoProgress);
			viewHolder.image = (ImageView) rowView.findViewById(R.id.logoImageView);
			rowView.setTag(viewHolder);
		}

		// Every row that reaches this point, new or recycled, carries a ViewHolder set in the
		// branch above.
		ViewHolder holder = (ViewHolder) rowView.getTag();

		String text = getText(position);
		AQuery aq = new AQuery(rowView);

		String url = getImageUrl(position);
		
		aq.id(holder.text).text(text);
		// The progress bar stays visible while AQuery loads the image, using memory and file
		// caches and a 1.0 height-to-width ratio. The image is set on every call because a
		// recycled row still shows the previous item's picture.
		aq.id(holder.image).progress(holder.progress).image(url, true, true, 0, 0, null, 0, 1.0f);

		return rowView;
	}

	public abstract String getText(int position);
	public abstract String getImageUrl(int position);
}
