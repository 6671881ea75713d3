/*
 * Shows a gallery list that mixes section headers with image rows, choosing the layout for each
 * item by isSection. Every getView call inflates a fresh layout rather than reusing convertView,
 * so nothing is stored in the view's tag.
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
import com.telmetra.cevahir.model.GalleryItem;

import java.util.List;

public class GalleryArrayAdapter extends ArrayAdapter<GalleryItem> {

	protected final Activity context;
	protected final List<GalleryItem> items;

	public GalleryArrayAdapter(Context context, List<GalleryItem> _items) {
		super(context, R.layout.text_item, _items);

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
		GalleryItem item = items.get(position);
		LayoutInflater inflater = context.getLayoutInflater();

		String text = item.getName();
		ViewHolder viewHolder = new ViewHolder();

		// The AQuery is created before the row is inflated, but the calls below pass the new child
		// views to id directly, so they act on the inflated row.
		AQuery aq = new AQuery(rowView);
		
		// Section rows use the header layout and lose their click and long-click handlers, with
		// long-click turned off, so they act only as labels.
		if (item.isSection()) {
			rowView = inflater.inflate(R.layout.section_item, null);

			rowView.setOnClickListener(null);
			rowView.setOnLongClickListener(null);
			rowView.setLongClickable(false);
	
			viewHolder.text = (TextView) rowView.findViewById(R.id.gallery_text_section);
			
			aq.id(viewHolder.text).text(text);
		}
		else {
			rowView = inflater.inflate(R.layout.image_and_text_item, null);

			viewHolder.text = (TextView) rowView.findViewById(R.id.titleTextView);
			viewHolder.progress = (ProgressBar) rowView.findViewById(R.id.logoProgress);
			viewHolder.image = (ImageView) rowView.findViewById(R.id.logoImageView);

			aq.id(viewHolder.text).text(text);

			String url = item.getUrl();
			
			// Loads the item's URL with memory and file caching, no target width, fallback, preset
			// or animation, and a height-to-width ratio of 1.0 for the image view.
			aq.id(viewHolder.image).progress(viewHolder.progress).image(url, true, true, 0, 0, null, 0, 1.0f);
		}
		
		return rowView;
	}
}
