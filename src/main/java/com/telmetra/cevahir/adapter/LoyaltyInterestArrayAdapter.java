/*
 * Lists interests as rows, each with a title and a check icon that reflects the interest's
 * isselected flag. getView reuses convertView with a ViewHolder kept in its tag, and rebinds the
 * title and icon on every call. It reads from piList, the same list passed to the ArrayAdapter
 * base.
 */
package com.telmetra.cevahir.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetra.cevahir.R;
import com.telmetra.cevahir.model.loyalty.PrivateInterest;

import java.util.List;

public class LoyaltyInterestArrayAdapter extends ArrayAdapter<PrivateInterest> {

	private final Activity context;
	private List<PrivateInterest> piList;
	
	private static class ViewHolder {
        public TextView text;
        public ImageView image;
    }
	
	public LoyaltyInterestArrayAdapter(Context context, List<PrivateInterest> _piList) {
		super(context, R.layout.loyalty_interest_item, _piList);
		
    	// The Context must be an Activity for getLayoutInflater; any other Context throws
    	// ClassCastException.
    	this.context = (Activity) context;
    	this.piList = _piList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
       
        if (rowView == null) {
        	LayoutInflater layoutInflater = context.getLayoutInflater();
            rowView = layoutInflater.inflate(R.layout.loyalty_interest_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = (TextView) rowView.findViewById(R.id.interestTextView);
            viewHolder.image = (ImageView) rowView.findViewById(R.id.interestCheckIcon);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        
        String item_text = piList.get(position).title;
        
        // The icon is set for both states so a recycled row never keeps the check mark of the
        // interest it showed before. A change to isselected appears only once getView runs again
        // for that row.
        holder.image.setImageResource(piList.get(position).isselected ? R.drawable.shoppinglist_checked : R.drawable.shoppinglist_uncheck);
        holder.text.setText(item_text);
        
        return rowView;
    }
}
