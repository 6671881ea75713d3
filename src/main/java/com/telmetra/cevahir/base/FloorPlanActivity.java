/*
 * Base screen that shows a floor plan with location pins, letting the user pick a floor when the
 * locations span several. calculateLocations gathers the distinct floor numbers from locationList,
 * then closes the screen, shows the single floor, or offers a dialog whose choice leads to
 * setImageAndPinsInFloor. That method keeps only the pins on the chosen floor and hands them, with
 * the matching FloorItem, to the parent class. Subclasses must fill locationList and floorList
 * before calculateLocations runs.
 */
package com.telmetra.cevahir.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.telmetra.cevahir.R;
import com.telmetra.cevahir.model.FloorItem;
import com.telmetra.cevahir.model.LocationItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FloorPlanActivity extends SyBaseFloorActivity {

	protected List<LocationItem> locationList; 
	protected List<FloorItem> floorList;
	/**
	 * Sorted distinct floor numbers; the dialog's row positions index into this list.
	 */
	private List<Integer> floorNumbers;
		
	@Override
  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
  }
	
	protected abstract void parseBundleExtras();
	protected abstract void updateListItems();
	
	@Override
	protected void calculateLocations(){
		floorNumbers = new ArrayList<Integer>(); 
		
		// Builds the distinct set by linear search, skipping repeats: z values 2, 0, 2, 5 give [2,
		// 0, 5], sorted below to [0, 2, 5].
		for (LocationItem locationItem : locationList) {
			boolean is_exist = false; 
			for (Integer exist_number : floorNumbers) {
				if (exist_number == locationItem.z){
					is_exist = true;
					break;
				}
			}
			if (!is_exist){
				floorNumbers.add(locationItem.z);
			}
		}
		
		Collections.sort(floorNumbers);
		
		
		// No locations means nothing to show, so the screen closes.
		if (floorNumbers.size() == 0){
			finish();
		} else if (floorNumbers.size() == 1){
			setImageAndPinsInFloor(floorNumbers.get(0));
		} else if (floorNumbers.size() > 1){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		List<String> dialogList = new ArrayList<String>();
		for (Integer floorNumber : floorNumbers) {
			// A floor without a label resource is shown by its number.
			dialogList.add(returnFloorString(floorNumber) != 0 ? getResources().getString(returnFloorString(floorNumber)) : String.valueOf(floorNumber));
		}
		CharSequence[] cs = dialogList.toArray(new CharSequence[dialogList.size()]);
		builder.setTitle(R.string.multiple_floor_exist);
		builder.setItems(cs, new DialogInterface.OnClickListener() {
		    @Override
				public void onClick(DialogInterface dialogInterface, int item) {
		    	// item is the tapped row's position, which matches floorNumbers' order because the
		    	// labels were built from it.
		    	setImageAndPinsInFloor(floorNumbers.get(item));
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
		
		return;
		}
	}
	
	@Override
	protected void setImageAndPinsInFloor(Integer chosenFloorNumber){
		
		List<LocationItem> relatedLocationList = new ArrayList<LocationItem>();
		for (LocationItem locationItem : locationList) {
			if (locationItem.z==chosenFloorNumber){
				relatedLocationList.add(locationItem);
			}
		}
		
		// Stays null when no entry in floorList has this floor number; the parent receives that
		// null as is.
		FloorItem relatedFloorItem = null; 
		for (FloorItem floorItem : floorList) {
			if (floorItem.floor_no == chosenFloorNumber){
				relatedFloorItem = floorItem; 
				break;
			}
		}
		
		super.showFloorWithRelatedLocations(relatedFloorItem, relatedLocationList);
	}
	
	/**
	 * Maps floors 0 to 6 to their label string resources and any other number to 0, meaning no
	 * label.
	 */
	private Integer returnFloorString(Integer floorNumber){
		
		return (floorNumber==0 ?            Integer.valueOf(R.string.kat_0) : 
			(floorNumber==1 ?   Integer.valueOf(R.string.kat_1) :
			(floorNumber==2 ?   Integer.valueOf(R.string.kat_2) :
			(floorNumber==3 ?   Integer.valueOf(R.string.kat_3) :
			(floorNumber==4 ?   Integer.valueOf(R.string.kat_4) :
			(floorNumber==5 ?   Integer.valueOf(R.string.kat_5) :
			(floorNumber==6 ?   Integer.valueOf(R.string.kat_6) :
			                    Integer.valueOf(0))))))));
	}

}
