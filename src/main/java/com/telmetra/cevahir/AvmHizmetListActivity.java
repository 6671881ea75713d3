/*
 * Lists a mall's services alphabetically and, on tap, either hands the service id back to the
 * caller, shows a detail dialog, or opens navigation to it. The list is loaded from the database
 * or from /json/public_services and sorted by the title in the language captured in onCreate.
 * selectedHizmetItem is shared state: a click sets it, the managed detail dialog and its buttons
 * read it, and it is saved and restored with the instance state so a recreated dialog still has an
 * item to show.
 */
package com.telmetra.cevahir;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telmetra.cevahir.adapter.AvmHizmetArrayAdapter;
import com.telmetra.cevahir.analytics.AnalyticsTracker;
import com.telmetra.cevahir.base.TextListActivity;
import com.telmetra.cevahir.model.AvmHizmetItem;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.thirdparty.http.RequestParams;
import com.telmetra.cevahir.workers.AvmJSONParser;

import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class AvmHizmetListActivity extends TextListActivity<AvmHizmetItem>{
	// content
	protected AvmHizmetArrayAdapter adapter;
	
	// dialog
	public static final int DETAIL_DLG = 1;
	
	// tech
	private String locale;
	/**
	 * Set from the StarterActivity extra; the value 7 makes a click return a result instead of
	 * navigating.
	 */
	private int starterActivity;
	
	private AvmHizmetItem selectedHizmetItem;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The language is captured once, at creation, before super.onCreate loads the list. Sorting
		// and the dialog use it, while the adapter reads the language from the resources at each
		// load.
		locale = Locale.getDefault().getLanguage();
		super.onCreate(savedInstanceState);
		
		setReturnActivity(AvmActivity.class);
		setTitle(R.string.services);		
	}
	
	@Override
	protected void onStart()
	{	
		super.onStart();
		AnalyticsTracker.trackEvent(this, "Service List Visited", "Service List Viewed");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// A detail dialog restored after the screen is recreated shows the same service.
		if(selectedHizmetItem != null)
			outState.putInt("SelectedServiceId", selectedHizmetItem.hizmetid);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Restored before super so that the managed dialog, which the base restore recreates and
		// prepares, finds selectedHizmetItem already set.
		if(savedInstanceState.containsKey("SelectedServiceId"))
			selectedHizmetItem = AvmHizmetItem.getOne(savedInstanceState.getInt("SelectedServiceId"));
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{	
		super.onPrepareDialog(id, dialog);
		
		switch(id)
		{
			case DETAIL_DLG:
				// item holders
				String title;
				String explanation;
				
				AnalyticsTracker.trackEvent(this, "Service Detail Visited", selectedHizmetItem.title_eng);
				
				// set string contents considering application language
				if(locale.equalsIgnoreCase("tr"))
				{
					title = selectedHizmetItem.title;
					explanation = selectedHizmetItem.explanation;
				}
				else
				{
					title = selectedHizmetItem.title_eng;
					explanation = selectedHizmetItem.explanation_eng;
				}
				
				// find views progammatically
				TextView title_view = (TextView) dialog.findViewById(R.id.title);
				TextView exp_view = (TextView) dialog.findViewById(R.id.explanation);
				
				// set contents of views
				title_view.setText(title);
				
				// check if explanation exists or not
				if(explanation != null && explanation.length() != 0)
				{
					exp_view.setVisibility(View.VISIBLE);
					exp_view.setText(explanation);
				}
				else
					exp_view.setVisibility(View.INVISIBLE);
				
				break;
		}
		
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Stays null for any id other than DETAIL_DLG.
		Dialog dialog = null;
		
		switch(id)
		{
			case DETAIL_DLG:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				LayoutInflater inflater = this.getLayoutInflater();
				View v = inflater.inflate(R.layout.alertdialog_explanation, null);
				
				// The listeners read selectedHizmetItem when tapped, not when built, so the single
				// dialog created here serves whichever row was chosen last.
				builder
					.setView(v)
						.setNegativeButton(R.string.go_to_navigation, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{					
								dialog.dismiss();
								Intent intent = new Intent(getApplicationContext(), ServiceNavigationActivity.class);
								intent.putExtra("StarterActivity", 6); /* 6 stands for AvmHizmetList Activity */
								intent.putExtra("SelectedServiceId", selectedHizmetItem.hizmetid); 
								startActivity(intent);
							}
						});
				
				builder.setNeutralButton(R.string.go_to_floorplan, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
						
						Intent intent = new Intent(getApplicationContext(), AvmHizmetFloorPlanActivity.class);
						intent.putExtra("SelectedItemId", selectedHizmetItem.hizmetid); 
						startActivity(intent);
					}
				});
				builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id)
					{						
						dialog.dismiss();
					}
				});
				
				dialog = builder.create();
		}
		
		return dialog;
	}

	@Override
	protected void parseBundleExtras()
	{
		Bundle extras = getIntent().getExtras();
		selected_id = extras.getInt("SelectedAvmId");
		
		try{
			starterActivity = extras.getInt("StarterActivity");
			// getInt yields 0 for a missing key, so starterActivity falls back to -1 only when one
			// of these calls throws.
			setTitle(extras.getString("Title"));
		}catch(Exception e){
			starterActivity = -1;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{		
		selectedHizmetItem = itemList.get(position);
		
		if(starterActivity == 7)
		{
			int hizmet_id = selectedHizmetItem.hizmetid;
			
			Intent intent = new Intent();
			// The service id is passed as the result code itself, with an empty intent as the
			// data.
			setResult(hizmet_id, intent);
			finish();
		}
		else
		{
			// The dialog appears only when both the Turkish and the English explanations are
			// non-empty; otherwise the tap goes straight to navigation for this service.
			if(selectedHizmetItem.explanation != null && selectedHizmetItem.explanation_eng != null
					&& selectedHizmetItem.explanation.length() > 0 && selectedHizmetItem.explanation_eng.length() > 0)
			{
				showDialog(DETAIL_DLG);
			}
			else
			{
				Intent intent = new Intent(getApplicationContext(), ServiceNavigationActivity.class);
				intent.putExtra("StarterActivity", 6); /* 6 stands for AvmHizmetList Activity */
				intent.putExtra("SelectedServiceId", selectedHizmetItem.hizmetid);
				startActivity(intent);
			}
		}
	}
	
	@Override
	protected void retrieveFromDatabase()
	{
		AvmItem avm = AvmItem.getOne(selected_id);
		itemList = AvmHizmetItem.getAll(avm);
		// Compares titles without case in the captured language, so for example atm and ATM
		// compare equal and keep their relative order.
		Collections.sort(itemList, new Comparator<AvmHizmetItem>(){
			public int compare(AvmHizmetItem s1, AvmHizmetItem s2)
			{
				if(locale.equalsIgnoreCase("tr"))
					return s1.title.compareToIgnoreCase(s2.title);
				else
					return s1.title_eng.compareToIgnoreCase(s2.title_eng);
			}
		});
		// The adapter takes the language from the current resources, which can differ from the
		// captured locale if the configuration changes.
		adapter = new AvmHizmetArrayAdapter(this, itemList,
				getApplicationContext().getResources().getConfiguration().locale.getLanguage());
		setListAdapter(adapter);
	}

	@Override
	protected String getUrl()
	{
		return "/json/public_services";
	}
	
	@Override
	protected RequestParams getRequestParams()
	{
		RequestParams params = super.getRequestParams();
		// Scopes the service query to the selected mall.
		params.put("id", String.valueOf(selected_id));
		return params;
	}
	
	@Override
	protected void parseResponse(String response)
	{
		//parse response
		AvmJSONParser jsonParser = new AvmJSONParser();
		itemList = jsonParser.parseAvmHizmetResponse(response, selected_id);
		// Same ordering as retrieveFromDatabase, so both load paths present the list identically.
		Collections.sort(itemList, new Comparator<AvmHizmetItem>(){
			public int compare(AvmHizmetItem s1, AvmHizmetItem s2)
			{
				if(locale.equalsIgnoreCase("tr"))
					return s1.title.compareToIgnoreCase(s2.title);
				else
					return s1.title_eng.compareToIgnoreCase(s2.title_eng);
			}
		});
		
		adapter = new AvmHizmetArrayAdapter(this, itemList,
				getApplicationContext().getResources().getConfiguration().locale.getLanguage());
		setListAdapter(adapter);
		
	}
	
}
