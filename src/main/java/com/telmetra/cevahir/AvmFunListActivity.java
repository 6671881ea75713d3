/*
 * Lists the fun items of one record, taken from the server through /json/funs or from the
 * database. Either path builds an adapter from the resulting list. The server request adds the
 * record id to the base request parameters. A tap opens the cinema list when the title mentions a
 * cinema, and otherwise opens the detail screen for that position. The device language is read
 * before the base onCreate so either path can build the adapter with it.
 */
package com.telmetra.cevahir;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.telmetra.cevahir.adapter.AvmFunArrayAdapter;
import com.telmetra.cevahir.analytics.AnalyticsTracker;
import com.telmetra.cevahir.base.ImageAndTextListActivity;
import com.telmetra.cevahir.model.AvmFunItem;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.thirdparty.http.RequestParams;
import com.telmetra.cevahir.workers.AvmJSONParser;

public class AvmFunListActivity extends ImageAndTextListActivity<AvmFunItem> {
	
	protected AvmFunArrayAdapter adapter;
	private String locale;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		locale = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
		
		super.onCreate(savedInstanceState);	
		
		setReturnActivity(AvmActivity.class);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		AnalyticsTracker.trackEvent(this, "Fun List Visited", "Fun List Viewed");
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		String funName = itemList.get(position).title;
		
		// Example: a title of "Cinema Hall" or "Sinema 1" goes to the cinema list; String.contains
		// is case-sensitive, so "cinema" alone does not match.
		if(funName.contains("Sinema") || funName.contains("Cinema") || funName.contains("Cinemaximum"))
		{
			Intent intent = new Intent(getApplicationContext(), AvmCinemaListActivity.class);
			intent.putExtra("SelectedAvmId", selected_id);
			startActivity(intent);
		}
		
		else
		{
			Intent intent = new Intent(getApplicationContext(), AvmFunDetailActivity.class);
			intent.putExtra("SelectedAvmId", selected_id);
			// The detail screen uses this position to index the record's funitems list again.
			intent.putExtra("SelectedItemIndex", position);
			startActivity(intent);
		}
	}
	
	@Override
	protected void parseBundleExtras() {	
		selected_id = getIntent().getExtras().getInt("SelectedAvmId");
	}

	@Override
	protected void retrieveFromDatabase() {		
		AvmItem avm = AvmItem.getOne(selected_id);
		itemList = AvmFunItem.getAll(avm);
		adapter = new AvmFunArrayAdapter(this, itemList, locale);
		setListAdapter(adapter);
	}

	@Override
	protected String getUrl() {
		return new String("/json/funs");
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams params = super.getRequestParams();
		
		// Adds the record id to whatever the base parameters already hold.
		params.put("id", String.valueOf(selected_id));		
	
		return params;
	}

	@Override
	protected void parseResponse(String response) {
		AvmJSONParser jsonParser = new AvmJSONParser();
		itemList = jsonParser.parseAvmFunResponse(response,
				selected_id);
		adapter = new AvmFunArrayAdapter(this,
				itemList,locale);
		setListAdapter(adapter);
		
	}
}
