/*
 * Shows where one mall service sits on the floor plan: it loads the service named by the
 * SelectedItemId extra, takes its locations and its mall's floors, picks the title by language and
 * lets the base class compute the drawn positions.
 */
package com.telmetra.cevahir;

import android.os.Bundle;

import com.telmetra.cevahir.base.FloorPlanActivity;
import com.telmetra.cevahir.model.AvmHizmetItem;

public class AvmHizmetFloorPlanActivity extends FloorPlanActivity {
	
	AvmHizmetItem avmHizmetItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setReturnActivity(AvmHizmetListActivity.class);
		// Must run before updateListItems, which dereferences avmHizmetItem.
		parseBundleExtras();
		
		updateListItems();
	}
	
	@Override
	protected void parseBundleExtras()
	{
		int selected_item_id = getIntent().getExtras().getInt("SelectedItemId");
		avmHizmetItem = AvmHizmetItem.getOne(selected_item_id);
	}

	@Override
	protected void updateListItems()
	{
		locationList = avmHizmetItem.locationitems();
		floorList = avmHizmetItem.avmitem.flooritems();
		
		if(getApplicationContext().getResources().getConfiguration().locale.getLanguage().equals("tr"))
			nameOfItem = avmHizmetItem.title;
		else
			nameOfItem = avmHizmetItem.title_eng;
		
		super.calculateLocations();
	}
}
