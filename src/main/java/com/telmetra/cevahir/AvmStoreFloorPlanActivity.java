/*
 * Opens the floor plan for one store. It loads the store whose id arrives as SelectedItemId, then
 * hands that store's locations, the mall's floors and the store's name to the base class, which
 * calculateLocations uses to place them.
 */
package com.telmetra.cevahir;

import android.os.Bundle;

import com.telmetra.cevahir.base.FloorPlanActivity;
import com.telmetra.cevahir.model.AvmStoreItem;

public class AvmStoreFloorPlanActivity extends FloorPlanActivity{
	
	AvmStoreItem avmStoreItem;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReturnActivity(AvmStoreDetailActivity.class);
        // parseBundleExtras has to run first, because updateListItems reads the avmStoreItem that
        // it sets.
        parseBundleExtras();
        updateListItems();
	}
	
	@Override
	protected void parseBundleExtras() {
		Bundle extras = getIntent().getExtras();
		final int selected_item_id = extras.getInt("SelectedItemId");
		
		avmStoreItem = AvmStoreItem.getOne(selected_item_id);
	}
	
	@Override
	protected void updateListItems() {
		// All three inherited fields must be set before calculateLocations runs.
		locationList = avmStoreItem.locationitems(); 
		floorList = avmStoreItem.avmitem.flooritems();
		nameOfItem = avmStoreItem.name;
		
		super.calculateLocations();		
	}
}
