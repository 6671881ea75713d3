/*
 * Lists mall stores for navigation: each row shows a store name and a floor label, and the first
 * row of each alphabet section also shows a separator letter. An AlphabetIndexer reads the
 * adapter's own items through the inner cursor and maps rows to the sections of the given section
 * string. getView asks the indexer whether a row starts its section. Filtering keeps names that
 * start with the typed text, ignoring case, checked against a copy of the full list taken at
 * construction. It then replaces the adapter's items with the matches and rebuilds the indexer so
 * section positions follow the new contents. The indexer's binary search places sections correctly
 * only when items are ordered by name.
 */
package com.telmetra.cevahir.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telmetra.cevahir.R;
import com.telmetra.cevahir.model.AvmStoreItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class NavigationStoreArrayAdapter extends ArrayAdapter<AvmStoreItem> {
    private final Activity context;
    private List<AvmStoreItem> storeList;
    private Filter storeFilter;
    private ArrayList<AvmStoreItem> filteredStoreList;
    /**
     * Snapshot of the full list that every filter pass starts from. It is needed because clear()
     * and add() in publishResults change the list the adapter holds, which is the same object as
     * storeList.
     */
    private List<AvmStoreItem> storeListCopy;
    /**
     * Each character is one section for the AlphabetIndexer; kept so the indexer can be rebuilt
     * with the same sections after filtering.
     */
    private String sections;

    /**
     * Replaced whenever the item set changes, since an AlphabetIndexer caches section positions
     * for the items present when it was built.
     */
    private AlphabetIndexer indexer;
    private static class ViewHolder {
        public TextView name;
        public TextView floor;
        public TextView seperator;
    }

    public NavigationStoreArrayAdapter(Context context, List<AvmStoreItem> storeList, String indexer) {
        super(context, R.layout.navigation_store_item, storeList);
        this.context = (Activity) context;
        this.storeList = storeList;
        this.storeList = storeList;
        storeListCopy = new ArrayList<AvmStoreItem>(storeList);
        sections = indexer;
        // Column 0 is passed, but the cursor's getString ignores the column and returns the first
        // character of the name at its current position.
        this.indexer = new AlphabetIndexer(new FakeCursor(this), 0, sections);
    }

    /**
     * Returns the first row whose leading letter falls in the given section, found by the
     * indexer's binary search over the cursor.
     */
    public int getPositionForSection(int section) {
        return indexer.getPositionForSection(section);
    }

    public int getSectionForPosition(int position) {
        return indexer.getSectionForPosition(position);
    }

    public Object[] getSections() {
        return indexer.getSections();
    }

    public Filter getFilter() {
        if (storeFilter == null)
            storeFilter = new StoreFilter();

        return storeFilter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A row gets a separator only when it is the first row of its section. Example with
        // sections "ABC" and names Apple, Avon, Bata: row 1 is in section 0, whose first row is 0,
        // so it gets none; row 2 is in section 1, whose first row is 2, so it shows "B".
        int section = getSectionForPosition(position);
        String seperator;
        if (getPositionForSection(section) == position)
            seperator = indexer.getSections()[section].toString().trim();
        else
            seperator = "";
        // The three views are looked up only for a newly inflated row; recycled rows reuse the
        // holder stored in their tag.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.navigation_store_item, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.seperator = (TextView) rowView.findViewById(R.id.seperator);
            viewHolder.name = (TextView) rowView.findViewById(R.id.storeNameTextView);
            viewHolder.floor = (TextView) rowView.findViewById(R.id.storeFloorNoTextView);
            rowView.setTag(viewHolder);
        }
        final ViewHolder holder = (ViewHolder) rowView.getTag();
        // Visibility and text are set on every call because a recycled row still carries the state
        // of whatever position it showed before.
        if (seperator.equals(""))
            holder.seperator.setVisibility(View.GONE);
        else
            holder.seperator.setVisibility(View.VISIBLE);
        // storeList is read directly and still reflects filtering, because the adapter's clear and
        // add change this same list.
        AvmStoreItem store = storeList.get(position);

        String store_name = store.name;

        AQuery aq = new AQuery(rowView);

        // Only the first location's z chooses the floor label. A floor outside 0–6 has no label
        // resource and shows its number; a store without locations shows none.
        if (store.locationitems() != null && store.locationitems().size() > 0) {
	        int floor_no = store.locationitems().get(0).z;
	        String floor_name = getFloorStringResource(floor_no) != 0 ? context.getString(getFloorStringResource(floor_no)) : String.valueOf(floor_no);
	        aq.id(holder.floor).text(floor_name);
        }
        else
	        aq.id(holder.floor).text("");
        aq.id(holder.seperator).text(seperator);
        aq.id(holder.name).text(store_name);
        return rowView;
    }

    private class StoreFilter extends Filter {

        @SuppressWarnings({"all"})
        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // Runs on the UI thread after performFiltering; results.values is the list built
            // there.
            filteredStoreList = (ArrayList<AvmStoreItem>) results.values;

            NavigationStoreArrayAdapter.this.notifyDataSetChanged();

            // clear and add act on the list the adapter was built with, so storeList now holds
            // only the matches while storeListCopy keeps the full set.
            NavigationStoreArrayAdapter.this.clear();
            int l = filteredStoreList.size();
            for (int i = 0;i < l; i++)
            	NavigationStoreArrayAdapter.this.add(filteredStoreList.get(i));

            // Rebuilt so the section lookups in getView use the filtered items rather than
            // positions cached for the old ones.
            indexer = new AlphabetIndexer(new FakeCursor(NavigationStoreArrayAdapter.this), 0, sections);

            NavigationStoreArrayAdapter.this.notifyDataSetInvalidated();
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Each pass works on a fresh copy of the full list, so a shorter prefix typed after a
            // longer one brings back stores the earlier pass removed.
            List<AvmStoreItem> tempStoresList = new ArrayList<AvmStoreItem>();
            tempStoresList.addAll(storeListCopy);
            FilterResults result = new FilterResults();
            // A null or empty prefix returns every store.
            if (prefix != null && prefix.toString().length() > 0) {
                ArrayList<AvmStoreItem> filt = new ArrayList<AvmStoreItem>();
                int l = tempStoresList.size();
                for (int i = 0; i < l; i++) {
                    AvmStoreItem m = tempStoresList.get(i);
                    // matches requires the whole name to fit the pattern, so this is a prefix test
                    // that ignores case. Pattern.quote keeps characters such as '.' or '(' in the
                    // prefix literal. Prefix "ca" keeps "Cafe Bar" but not "Bar Cafe".
                    if (m.name.matches("(?i)" + Pattern.quote(prefix.toString()) + ".*"))
                        filt.add(m);
                }
                result.count = filt.size();
                result.values = filt;
            } else {
                synchronized (this) {
                    result.values = tempStoresList;
                    result.count = tempStoresList.size();
                }
            }


            return result;
        }

    }
    // Minimal cursor over the adapter's items so AlphabetIndexer can read each name's first letter
    private class FakeCursor implements Cursor {
        /**
         * Set only by moveToPosition, which is how AlphabetIndexer visits rows; getString reads
         * the item at this position.
         */
        private int mPosition;
        private ArrayAdapter<AvmStoreItem> mAdapter;

        public FakeCursor(ArrayAdapter<AvmStoreItem> adapter) {
            mAdapter = adapter;
        }

        /**
         * The members from here on return fixed values or do nothing. Only getCount,
         * moveToPosition and getString give the indexer real data.
         */
        public void close() {

        }

        public void copyStringToBuffer(int arg0, CharArrayBuffer arg1) {

        }

        public void deactivate() {

        }

        public byte[] getBlob(int arg0) {

            return null;
        }

        public int getColumnCount() {

            return 0;
        }

        public int getColumnIndex(String arg0) {

            return 0;
        }

        public int getColumnIndexOrThrow(String arg0)
                throws IllegalArgumentException {

            return 0;
        }

        public String getColumnName(int arg0) {

            return null;
        }

        public String[] getColumnNames() {

            return null;
        }

        /**
         * The count follows the adapter, so after filtering the indexer sees only the matches.
         */
        public int getCount() {
            return mAdapter.getCount();
        }

        public double getDouble(int arg0) {

            return 0;
        }

        public Bundle getExtras() {

            return null;
        }

        public void setExtras(Bundle extras) {

        }

        public float getFloat(int arg0) {

            return 0;
        }

        public int getInt(int arg0) {

            return 0;
        }

        public long getLong(int arg0) {

            return 0;
        }

        public Uri getNotificationUri()
        {
            return null;
        }

        public int getPosition() {

            return 0;
        }

        public short getShort(int arg0) {

            return 0;
        }

        /**
         * The column index is ignored; the indexer compares this single leading character against
         * its section letters.
         */
        public String getString(int arg0) {
            AvmStoreItem item= mAdapter.getItem(mPosition);
            return item.name.substring(0, 1);
        }

        public int getType(int arg0) {

            return 0;
        }

        public boolean getWantsAllOnMoveCalls() {

            return false;
        }

        public boolean isAfterLast() {

            return false;
        }

        public boolean isBeforeFirst() {

            return false;
        }

        public boolean isClosed() {

            return false;
        }

        public boolean isFirst() {

            return false;
        }

        public boolean isLast() {

            return false;
        }

        public boolean isNull(int arg0) {

            return false;
        }

        public boolean move(int arg0) {

            return false;
        }

        public boolean moveToFirst() {

            return false;
        }

        public boolean moveToLast() {

            return false;
        }

        public boolean moveToNext() {

            return false;
        }

        /**
         * Accepts positions from -1 up to and including the count; any other position returns
         * false and leaves mPosition unchanged.
         */
        public boolean moveToPosition(int pos) {
            if (pos < -1 || pos > getCount()) {
                return false;
            }
            mPosition = pos;
            return true;
        }

        public boolean moveToPrevious() {

            return false;
        }

        public void registerContentObserver(ContentObserver arg0) {

        }

        public void registerDataSetObserver(DataSetObserver arg0) {

        }

        public boolean requery() {

            return false;
        }

        public Bundle respond(Bundle extras)
        {
            return null;
        }

        public void setNotificationUri(ContentResolver cr, Uri uri)
        {
        }

        @Override
        public void unregisterContentObserver(ContentObserver arg0) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver arg0) {

        }
    }


    /**
     * Maps floors 0 to 6 to their label resources and returns 0 for any other floor. getView
     * treats 0 as "no label" because Android never assigns resource id 0.
     */
    protected int getFloorStringResource(int floor_no) {
    	int resourceID=0;
		
    	switch(floor_no) {
    	case 0:
    		resourceID=R.string.kat_0;
    		break;
    	case 1:
    		resourceID=R.string.kat_1;
    		break;
    	case 2:
    		resourceID=R.string.kat_2;
    		break;
    	case 3:
    		resourceID=R.string.kat_3;
    		break;
    	case 4:
    		resourceID=R.string.kat_4;
    		break;
    	case 5:
    		resourceID=R.string.kat_5;
    		break;
    	case 6:
    		resourceID=R.string.kat_6;
    		break;
    	}
    	
    	return resourceID;
    }
}
