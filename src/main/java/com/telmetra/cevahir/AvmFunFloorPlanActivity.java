/*
 * Shows the floor plan for one entry of a record's funitems list, found from the avm id and list
 * index in the intent. After the base onCreate it reads the extras and then fills locationList,
 * floorList and nameOfItem before asking the base class to calculate locations, so the extras must
 * be parsed first.
 */
package com.telmetra.cevahir;

import android.os.Bundle;

import com.telmetra.cevahir.base.FloorPlanActivity;
import com.telmetra.cevahir.model.AvmFunItem;
import com.telmetra.cevahir.model.AvmItem;

public class AvmFunFloorPlanActivity extends FloorPlanActivity {

	AvmFunItem avmFunItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReturnActivity(AvmFunDetailActivity.class);
		parseBundleExtras();
		updateListItems();
	}

	@Override
	protected void parseBundleExtras() {
		Bundle extras = getIntent().getExtras();
		int selected_item_index = extras.getInt("SelectedItemIndex");
		int selected_avm_id = extras.getInt("SelectedAvmId");

		AvmItem avmItem = AvmItem.getOne(selected_avm_id);
		avmFunItem = avmItem.funitems().get(selected_item_index);
	}

	@Override
	protected void updateListItems() {
		locationList = avmFunItem.locationitems();
		floorList = avmFunItem.avmitem.flooritems();
		
		// Turkish devices get title, and all others get title_eng.
		if (getApplicationContext().getResources().getConfiguration().locale
				.getLanguage().equals("tr"))
			nameOfItem = avmFunItem.title;
		else
			nameOfItem = avmFunItem.title_eng;
		
		super.calculateLocations();
		
	}

}
