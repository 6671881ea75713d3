/*
 * Base adapter for single-line text lists. Subclasses decide what string each position shows by
 * implementing getText. getView inflates or recycles a row and puts that string into the row's one
 * text view.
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

import java.util.List;

public abstract class TextArrayAdapter<T> extends ArrayAdapter<T> {
    protected final Activity context;
    /**
     * Kept for subclasses, so getText can read the element at a position.
     */
    protected final List<T> items;

    static class ViewHolder {
        public TextView text;
    }

    public TextArrayAdapter(Context context, List<T> _items) {
        super(context, R.layout.text_item, _items);
        this.context = (Activity) context;
        items=_items;
    }

    /**
     * Called once for every row drawn, with a position below getCount.
     */
    public abstract String getText(int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.text_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = (TextView) rowView.findViewById(R.id.titleTextView);
            rowView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        final String data = getText(position);

        AQuery aq = new AQuery(rowView);
        aq.id(holder.text).text(data);
        return rowView;
    }

}
