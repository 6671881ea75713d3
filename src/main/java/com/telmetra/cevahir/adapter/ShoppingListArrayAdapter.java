/*
 * Shows shopping list entries, each row a check icon beside the item's text. Tapping the icon
 * flips the item's checked flag, calls its save() and swaps the icon in place. Tapping the text
 * opens a dialog: OK writes the edited text back to the item, saves it and refreshes the list,
 * while Cancel only closes the dialog. Listeners are attached anew on every getView call, so a
 * recycled row always acts on its current position.
 */
package com.telmetra.cevahir.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetra.cevahir.R;
import com.telmetra.cevahir.model.ShoppingListItem;

import java.util.List;

public class ShoppingListArrayAdapter extends ArrayAdapter<ShoppingListItem> {
    private final Activity context;
    private List<ShoppingListItem> shoppingList;
    /**
     * Set each time an edit dialog opens; the OK listener reads its text only when pressed.
     */
    private EditText editText;
    private Button button;
    private static class ViewHolder {
        public TextView text;
        public ImageView image;
    }

    public ShoppingListArrayAdapter(Context context, List<ShoppingListItem> shoppingList) {
        super(context, R.layout.shopping_list_item, shoppingList);
        this.context = (Activity) context;
        this.shoppingList = shoppingList;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.shopping_list_item, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = (TextView) rowView.findViewById(R.id.shoppingListTextView);
            viewHolder.image = (ImageView) rowView.findViewById(R.id.shoppingListCheckIcon);
            rowView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();

        String item_text = shoppingList.get(position).item_content;
        // The icon is set from the item on every call because a recycled row keeps the previous
        // item's icon.
        holder.image.setImageResource(shoppingList.get(position).item_checked ? R.drawable.shoppinglist_checked : R.drawable.shoppinglist_uncheck);
        holder.image.setClickable(true);
        holder.image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Updates the tapped view directly instead of notifying the adapter, so only this
				// row is redrawn.
				shoppingList.get(position).item_checked=!shoppingList.get(position).item_checked;
				shoppingList.get(position).save();
				((ImageView)view).setImageResource(shoppingList.get(position).item_checked ? R.drawable.shoppinglist_checked : R.drawable.shoppinglist_uncheck);
			}
		});
        holder.text.setText(item_text);
        holder.text.setClickable(true);
        holder.text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final Dialog dialog = new Dialog(context);
				dialog.setContentView(R.layout.shopping_list_edit);
				dialog.setTitle(context.getString(R.string.edit));

				editText = (EditText) dialog.findViewById(R.id.shoppingListEditText);
				editText.setText(shoppingList.get(position).item_content);

				button = (Button) dialog.findViewById(R.id.shoppingListOkButton);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// getItem reads the same list as shoppingList, since the adapter holds the
						// list it was given.
						getItem(position).item_content=editText.getText().toString();
						getItem(position).save();

						// Needed so the row's text view is redrawn with the new content.
						notifyDataSetChanged();
						// The next tap builds a new dialog, so this one is dismissed for good.
						dialog.dismiss();
					}
				});

				// Reuses the field for the Cancel button; the OK listener is already attached to
				// the previous button.
				button = (Button) dialog.findViewById(R.id.shoppingListCancelButton);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});

        return rowView;
    }


}
