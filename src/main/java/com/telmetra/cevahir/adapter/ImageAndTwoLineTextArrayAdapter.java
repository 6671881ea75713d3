/*
 * Abstract base for rows with a title, a loaded image, and a text color that marks read items.
 * Subclasses supply getText, getImageUrl and isRead for each position. getView inflates a row only
 * when convertView is null, caches its views in a ViewHolder on the tag, and then sets the color,
 * text and image for the current position.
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

public abstract class ImageAndTwoLineTextArrayAdapter<T> extends ArrayAdapter<T> {

	protected final Activity context;
	protected final List<T> items;

	public ImageAndTwoLineTextArrayAdapter(Context context, List<T> _items) {
		super(context, R.layout.image_and_two_line_text_item, _items);

		// The Context must be an Activity, because getView uses its inflater and resources; any
		// other Context throws ClassCastException.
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
			rowView = layoutInflater.inflate(R.layout.image_and_two_line_text_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) rowView.findViewById(R.id.titleTextView);
			viewHolder.progress = (ProgressBar) rowView.findViewById(R.id.logoProgress);
			viewHolder.image = (ImageView) rowView.findViewById(R.id.logoImageView);
			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();

		String text = getText(position);
		AQuery aq = new AQuery(rowView);

		String url = getImageUrl(position);
		
		// Both branches set a color because a recycled row keeps the color of the item it last
		// showed. Without the else branch, an unread item could inherit the gray of a read one.
		if (isRead(position)) {
			holder.text.setTextColor(context.getResources().getColor(R.color.gray_light2));
		}
		else {
			holder.text.setTextColor(context.getResources().getColor(R.color.light));
		}
		
		aq.id(holder.text).text(text);
		// The two true flags turn on AQuery's memory and file caches; the progress bar shows until
		// the image arrives.
		aq.id(holder.image).progress(holder.progress).image(url, true, true);

		return rowView;
	}
	
	public abstract String getText(int position);
	public abstract String getImageUrl(int position);
	public abstract boolean isRead(int position);
}
