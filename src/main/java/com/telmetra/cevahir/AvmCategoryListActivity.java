/*
 * Lists the store categories of one mall and opens the store list filtered to the tapped category.
 * The adapter is rebuilt from the mall id on every onStart, and the up action returns to the mall
 * screen.
 */
package com.telmetra.cevahir;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.telmetra.cevahir.adapter.CategoryArrayAdapter;
import com.telmetra.cevahir.analytics.AnalyticsTracker;
import com.telmetra.cevahir.base.SyBaseListActivity;

public class AvmCategoryListActivity extends SyBaseListActivity {
private int selected_avm_id;
private CategoryArrayAdapter adapter;

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	// Requires extras on the launching intent; a missing SelectedAvmId reads as 0.
	selected_avm_id = getIntent().getExtras().getInt("SelectedAvmId");
	
	setContentView(R.layout.avm_category_list);
	
	setReturnActivity(AvmActivity.class);
}

@Override
protected void onListItemClick (ListView l, View v, int position, long id) {
	// The cast relies on the adapter's items being CategoryArrayAdapter.Category objects.
	CategoryArrayAdapter.Category category = (CategoryArrayAdapter.Category) getListAdapter().getItem(position);
	AnalyticsTracker.trackEvent(this, "Category Detail Visited", category.name);
	Intent i = new Intent(getApplicationContext(), AvmStoreListActivity.class);
	i.putExtra("SelectedAvmId", selected_avm_id);
	i.putExtra("SelectedCategoryId", category.cid);
	i.putExtra("SelectedCategory", category.name);
	// IsEating is passed as false alongside the category filter, unlike AvmActivity's eating
	// button, which sets it to true.
	i.putExtra("IsEating", false);
	startActivity(i);
}

@Override
public void onStart() {
	super.onStart();
	AnalyticsTracker.trackEvent(this, "Category List Visited", "Category List Viewed");
	inflateCategories();
}


private void inflateCategories() {
	adapter = new CategoryArrayAdapter(this, selected_avm_id);
	setListAdapter(adapter);
}
}
