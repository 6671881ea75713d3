/*
 * Lists private messages as single-line text rows, coloring read messages gray_light and the rest
 * light. getView reuses rows through a ViewHolder in the tag. isRead returns the message's isread
 * flag for a position and is public, so callers can query it too.
 */
package com.telmetra.cevahir.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telmetra.cevahir.R;
import com.telmetra.cevahir.model.loyalty.PrivateMessage;

import java.util.List;

public class LoyaltyMesajArrayAdapter extends ArrayAdapter<PrivateMessage> {

	private final Activity context;
	private final List<PrivateMessage> items;
	
	static class ViewHolder {
        public TextView text;
    }
	
	public LoyaltyMesajArrayAdapter(Context context, List<PrivateMessage> _items) {
		super(context, R.layout.text_item, _items);
		
    	// The Context must be an Activity for getLayoutInflater and getResources; any other
    	// Context throws ClassCastException.
    	this.context = (Activity) context;
    	this.items = _items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
       
        if (rowView == null) {
        	LayoutInflater layoutInflater = context.getLayoutInflater();
            rowView = layoutInflater.inflate(R.layout.text_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = (TextView) rowView.findViewById(R.id.titleTextView);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        
        // Both branches set a color because a recycled row keeps its earlier color; without the
        // else branch, an unread message could appear gray.
        if (isRead(position)) {
        	holder.text.setTextColor(context.getResources().getColor(R.color.gray_light));
        }
		else {
			holder.text.setTextColor(context.getResources().getColor(R.color.light));
		}

        String text = items.get(position).title;
        AQuery aq = new AQuery(rowView);

        // AQuery here only sets the title text on the held TextView; no image is loaded for
        // message rows.
        aq.id(holder.text).text(text);
        
        return rowView;
    }
	
	public boolean isRead(int position) {
		return items.get(position).isread;
	}
}
