/*
 * Shows one mall's events and promotions as a single date-ordered list and opens the matching
 * detail screen on tap. The mall id comes from the SelectedAvmId extra. itemList is filled either
 * from the local database or from the /json/offers response, and both paths sort with
 * DateComparator and install a fresh adapter. A click forwards the mall id and the item id to the
 * detail activity chosen by the item's class.
 */
package com.telmetra.cevahir;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.telmetra.cevahir.adapter.AvmGuncelArrayAdapter;
import com.telmetra.cevahir.analytics.AnalyticsTracker;
import com.telmetra.cevahir.base.ImageAndTextListActivity;
import com.telmetra.cevahir.model.AvmEventItem;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.model.AvmPromotionItem;
import com.telmetra.cevahir.model.GuncelItem;
import com.telmetra.cevahir.support.DateComparator;
import com.telmetra.cevahir.thirdparty.http.RequestParams;
import com.telmetra.cevahir.workers.AvmJSONParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AvmGuncelListActivity extends ImageAndTextListActivity<GuncelItem> {

	protected AvmGuncelArrayAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setReturnActivity(AvmActivity.class);
	}
   
	@Override
	protected void onStart()
	{
		// Refreshes the existing adapter before the base onStart runs, so rows changed elsewhere
		// redraw when the screen comes back; on the first start there is no adapter yet.
		if(adapter != null)
			adapter.notifyDataSetChanged();
		
		super.onStart();
		AnalyticsTracker.trackEvent(this, "Event List Visited", "Event List Viewed");
		AnalyticsTracker.trackEvent(this, "Promotion List Visited", "Promotion List Viewed");
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		GuncelItem item = itemList.get(position);
		
		Intent intent;
		// The test is on the exact runtime class, so any GuncelItem that is not precisely an
		// AvmEventItem opens the promotion detail.
		if(item.getClass() == AvmEventItem.class)
			intent = new Intent(getApplicationContext(), AvmEventDetailActivity.class);
		else
			intent = new Intent(getApplicationContext(), AvmPromotionDetailActivity.class);
		
		intent.putExtra("SelectedAvmId", selected_id);
		intent.putExtra("SelectedItemId", item.id());
		startActivity(intent);
	}
	
	@Override
	protected void parseBundleExtras()
	{
		selected_id = getIntent().getExtras().getInt("SelectedAvmId");
	}
	
	@Override
	protected String getUrl()
	{
		return "/json/offers";
	}

	@Override
	protected RequestParams getRequestParams()
	{
		RequestParams params = super.getRequestParams();
		params.put("id", String.valueOf(selected_id));
		
		// Any device language other than Turkish, compared without case, asks the server for
		// English text as eng.
		if(getApplicationContext().getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("tr"))
			params.put("language", "tr");
		else
			params.put("language", "eng");
			
		return params;
	}
	
	@Override
	protected void retrieveFromDatabase()
	{
		AvmItem avm = AvmItem.getOne(selected_id);
		List<AvmEventItem> eventList = AvmEventItem.getAllNonEmpty(avm);
		List<AvmPromotionItem> promotionList = AvmPromotionItem.getAllNonEmpty(avm);
		
		// Events are added first and promotions second, but the sort then reorders them together
		// by date, so the two kinds end up interleaved.
		itemList = new ArrayList<GuncelItem>();
		itemList.addAll(eventList);
		itemList.addAll(promotionList);
		Collections.sort(itemList, new DateComparator());

		adapter = new AvmGuncelArrayAdapter(this,  itemList);
		setListAdapter(adapter);
	}

	@Override
	protected void parseResponse(String response)
	{
		AvmJSONParser jsonParser = new AvmJSONParser();
		itemList = jsonParser.parseAvmOfferAndEventResponse(response, selected_id);
		Collections.sort(itemList, new DateComparator());

		adapter = new AvmGuncelArrayAdapter(this,  itemList);
		setListAdapter(adapter);
	}
}
