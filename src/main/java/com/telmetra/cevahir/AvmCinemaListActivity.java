/*
 * Lists the cinema sessions of one mall by filling in the hooks of ImageAndTextListActivity: the
 * mall id from the intent, the /json/sessions URL with that id as a parameter, and two ways of
 * building the list. The list is built either from stored data or from a server reply parsed by
 * AvmJSONParser. A tapped row opens the detail screen with the mall id and the row's position.
 */
package com.telmetra.cevahir;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.telmetra.cevahir.adapter.AvmCinemaArrayAdapter;
import com.telmetra.cevahir.analytics.AnalyticsTracker;
import com.telmetra.cevahir.base.ImageAndTextListActivity;
import com.telmetra.cevahir.model.AvmCinemaItem;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.thirdparty.http.RequestParams;
import com.telmetra.cevahir.workers.AvmJSONParser;

public class AvmCinemaListActivity extends ImageAndTextListActivity<AvmCinemaItem> {
	protected AvmCinemaArrayAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReturnActivity(AvmFunListActivity.class);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.trackEvent(this, "Cinema List Visited", "Cinema List Viewed");
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(getApplicationContext(),
				AvmCinemaDetailActivity.class);
		// The detail screen looks this position up in AvmCinemaItem.getAll for the same mall, not
		// in this adapter.
		i.putExtra("SelectedAvmId", selected_id);
		i.putExtra("SelectedItemIndex", position);
		startActivity(i);
	}
	
	@Override
	protected void parseBundleExtras() {
		// Fills selected_id, which getRequestParams and both load paths read.
		selected_id = getIntent().getExtras().getInt("SelectedAvmId");
	}
	
	@Override
	protected String getUrl() {
		return "/json/sessions";
	}
	
	@Override
	protected RequestParams getRequestParams() {
		// Starts from the base class parameters and adds the mall id, so mall 7 sends id=7
		// alongside them.
		RequestParams params = super.getRequestParams();
		params.put("id", String.valueOf(selected_id));
		return params;
	}
	
	@Override
	protected void retrieveFromDatabase() {
		AvmItem avm = AvmItem.getOne(selected_id);
		// This method and parseResponse both replace itemList and install a new adapter over it,
		// so the list shows whichever source ran last.
		itemList = AvmCinemaItem.getAll(avm);
		adapter = new AvmCinemaArrayAdapter(this, itemList);
		setListAdapter(adapter);
	}
	
	@Override
	protected void parseResponse(String response) {
		AvmJSONParser jsonParser = new AvmJSONParser();
		itemList = jsonParser.parseAvmCinemaResponse(response, selected_id);
		adapter = new AvmCinemaArrayAdapter(this, itemList);
		setListAdapter(adapter);
	}
}
