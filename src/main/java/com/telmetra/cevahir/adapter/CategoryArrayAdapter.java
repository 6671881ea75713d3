/*
 * Builds a list of store categories for the item looked up by avm_id, sorted by name, each with a
 * store count, and shows each category name as a row. The constructor does all the work: it loads
 * that item's stores and its language-sorted categories, counts each store once, then sorts by
 * name. getView only reads the shared static list.
 */
package com.telmetra.cevahir.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telmetra.cevahir.R;
import com.telmetra.cevahir.model.AvmCategoryItem;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.model.AvmStoreItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CategoryArrayAdapter extends ArrayAdapter<CategoryArrayAdapter.Category> {

    /**
     * Static, so every instance and its ArrayAdapter base share this one list. Each constructor
     * clears and refills it, which also changes what any earlier adapter displays.
     */
    private static List<Category> categoryList = new ArrayList<Category>();
    private final Activity context;

    private static class ViewHolder {
        public TextView name;
    }

    private List<AvmStoreItem> storeList;
    private int selected_avm_id;

    /**
     * Holds a category's display name, its cid, and the number of stores counted under it.
     */
    public class Category implements Comparable<Category> {

        public Category(String category_name, int c) {
            name = category_name;
            store_number = 0;
            cid = c;
        }

        public void incrementStoreNumber() {
            store_number++;
        }

        /**
         * Orders by String.compareTo on the name, which is case-sensitive: "Zara" sorts before
         * "apple".
         */
        @Override
        public int compareTo(Category c2) {
            return name.compareTo(c2.name);
        }

        public String name;
        public int store_number;
        public int cid;
    }

    public CategoryArrayAdapter(Context context, int avm_id) {
        super(context, R.layout.avm_category_item, categoryList);

        this.context = (Activity) context;

        Log.d("ZAAA", "ahaaaa");

        this.selected_avm_id = avm_id;
        AvmItem avmItem = AvmItem.getOne(selected_avm_id);

        this.storeList = AvmStoreItem.getAllForStoreList(avmItem);

        // Clearing first stops categories from an earlier construction from mixing with this
        // item's categories.
        categoryList.clear();

        Log.d("ZAAA", "category list");

        List<AvmCategoryItem> categories = AvmCategoryItem.getAllSortedByLanguage(avmItem);

        for (AvmCategoryItem categoryItem : categories)
            categoryList.add(new Category(categoryItem.getNameByLanguage(), categoryItem.cid));

        Log.d("ZAAA", "categories added");

        // count each store under the first category it belongs to
        for (AvmStoreItem store : storeList) {
            // Matching compares the cid as an exact string against the space-separated tokens of
            // categoryids. For categoryids "3 17", with cid 17 listed before cid 3, the store
            // counts only toward 17. Cid 1 never matches "17". A store with no matching token is
            // not counted at all.
            for (int j = 0; j < categoryList.size(); ++j) {
                String categoryIDs[] = store.categoryids.split(" ");
                Log.d("ZAAA", "will check store");
                if (Arrays.asList(categoryIDs).contains(Integer.toString(categoryList.get(j).cid))) {
                    categoryList.get(j).incrementStoreNumber();
                    break;
                }
            }
        }

        Log.d("ZAAA", "done");

        // Sorting comes after counting, so the "first" category in the loop above follows the
        // getAllSortedByLanguage order, not this name order.
        Collections.sort(categoryList);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater layoutInflater = context.getLayoutInflater();
            rowView = layoutInflater.inflate(R.layout.avm_category_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.categoryNameTextView);

            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        // Reads the static list directly; it is the same list the base adapter was given, so
        // positions line up.
        String category_name = categoryList.get(position).name;

        holder.name.setText(category_name);

        return rowView;
    }
}
