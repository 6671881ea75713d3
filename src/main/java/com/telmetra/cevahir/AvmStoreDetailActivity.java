/*
 * Shows one store's details in one of two modes. With StarterActivity 2, which
 * AvmStoreListActivity sends, it rebuilds the same store list from the category, eating and search
 * extras and indexes it with SelectedStoreIndex. The arrow buttons then step through that list.
 * With StarterActivity 4 or 5 it loads a single store by SelectedStoreId, and both arrows stay
 * disabled. updateStoreItem fills every view from storeItem and keeps selected_store_id in step,
 * which the floor-plan and navigation intents then carry.
 */
package com.telmetra.cevahir;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.telmetra.cevahir.analytics.AnalyticsTracker;
import com.telmetra.cevahir.base.SyBaseActivity;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.model.AvmStoreItem;

import java.util.List;

public class AvmStoreDetailActivity extends SyBaseActivity{

	/**
	 * Set from SelectedAvmId, with 0 when absent; only the list mode uses it, to rebuild the store
	 * list.
	 */
	private int selected_avm_id;
	/**
	 * Comes from the extras in modes 4 and 5; in list mode updateStoreItem overwrites it with the
	 * id of the store currently shown.
	 */
	private int selected_store_id = 0;
	/**
	 * Position in storeList; it has meaning only in list mode, and leftButtonClicked and
	 * rightButtonClicked move it by one.
	 */
	private int selected_store_index = -1;
	
	private ImageView leftButton;
	private ImageView rightButton;
	
	private Button goToFloorPlanButton;
	
	/**
	 * 2 means list browsing, and 4 or 5 means a single store opened by id; any other value skips
	 * both branches of onCreate and reads storeList in updateStoreItem.
	 */
	private int starterActivity;
	private String selectedCategoryName;
	private Integer selectedCategoryId;
	
	private boolean isEating;
	
	/**
	 * Filled only in list mode; in modes 4 and 5 it stays null, and disableButtons, arrangeIndex
	 * and updateStoreItem reach it only through list-mode paths.
	 */
	private List<AvmStoreItem> storeList;
	private AvmStoreItem storeItem;
	
	private AQuery aq;
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.avm_store_detail);
        
        Bundle extras = getIntent().getExtras();
        selected_avm_id = extras.getInt("SelectedAvmId", 0);
        selected_store_index = extras.getInt("SelectedStoreIndex", -1);
        starterActivity = extras.getInt("StarterActivity");
        isEating = extras.getBoolean("IsEating", false);
        
        // Default back target; modes 4 and 5 replace it below.
        setReturnActivity(AvmStoreListActivity.class);
        
        // The query picked here has to match the one the list screen used, so that the index
        // passed in points at the same store. For example, position 2 in a category list searched
        // for "ad" becomes index 2 of getByCategoryIDWithFiltered(avm, id, "ad").
        if(starterActivity == 2) {
        	
        	AvmItem avmItem = AvmItem.getOne(selected_avm_id);
        	
        	try {
    			selectedCategoryName = extras.getString("SelectedCategory");
    			// When the category name is absent, the id is never read, because the name alone
    			// picks the branch below.
    			selectedCategoryId = extras.getInt("SelectedCategoryId");
    		} 
    		catch (Exception e) {
    			selectedCategoryName = null;
    			selectedCategoryId = -1;
    		}
        	
        	// The list screen adds SearchText only when its search bar is not empty, so null here
        	// means an unfiltered list.
        	String search = null;
        	try {
        		search = extras.getString("SearchText");
        	}
        	catch(Exception e) {}
        	
        	// A category wins over the eating flag, which is the same order the list screen uses
        	// when it builds these extras.
        	if(selectedCategoryName != null) {
        		
        		if(search != null) {
            		storeList = AvmStoreItem.getByCategoryIDWithFiltered(avmItem, selectedCategoryId, search);
            	}
            	else {
            		storeList = AvmStoreItem.getByCategoryID(avmItem, selectedCategoryId);
            	}
        	}
        	else if(isEating) {
        		
        		if(search != null) {
        			storeList = AvmStoreItem.getAllEatingsWithFiltered(avmItem, search);
        		}
        		else {
        			storeList = AvmStoreItem.getAllEatings(avmItem);
        		}
        	}
        	else {
        		if(search != null) {
        			storeList = AvmStoreItem.getAllWithFiltered(avmItem, search);
            	}
            	else {
            		storeList = AvmStoreItem.getAllForStoreList(avmItem);
            	}
        	}
        }
        else if(starterActivity == 4) {
        	setReturnActivity(AvmPromotionDetailActivity.class);
        	selected_store_id = extras.getInt("SelectedStoreId", 0);
        }
        else if(starterActivity == 5) {
        	setReturnActivity(AvmFunDetailActivity.class);
        	selected_store_id = extras.getInt("SelectedStoreId", 0);
        }
                
        // These views are looked up before updateStoreItem, which writes to goToFloorPlanButton.
        leftButton = (ImageView)findViewById(R.id.leftButton);
		rightButton = (ImageView)findViewById(R.id.rightButton);
		
		goToFloorPlanButton = (Button)findViewById(R.id.goToFloorPlan);
		
		updateStoreItem();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reads storeItem.name, so onCreate must already have set storeItem through
		// updateStoreItem.
		AnalyticsTracker.trackEvent(this, "Store Detail Visited", storeItem.name);
		// Sets the arrow state for the starting position; later moves are handled by arrangeIndex.
		disableButtons();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * In list mode, greys out the left arrow at index 0 and the right arrow at the last index.
	 * With a one-store list both are disabled, because 0 equals size minus 1.
	 */
	private void disableButtons() {
		if(starterActivity == 2) {
			if(selected_store_index == 0) {
				leftButton.setImageResource(R.drawable.sol_ok_disabled);
				leftButton.setClickable(false);
			}
			if(selected_store_index == storeList.size() - 1) {
				rightButton.setImageResource(R.drawable.sag_ok_disabled);
				rightButton.setClickable(false);
			}
		}
		else if(starterActivity == 4 || starterActivity == 5) {
			leftButton.setImageResource(R.drawable.sol_ok_disabled);
			leftButton.setClickable(false);
			rightButton.setImageResource(R.drawable.sag_ok_disabled);
			rightButton.setClickable(false);
		}		
	}
	
	public void leftButtonClicked(View v) {
		// arrangeIndex compares the old index with the new one, so it has to run before the index
		// changes.
		arrangeIndex(selected_store_index, selected_store_index - 1);
		selected_store_index--;
		updateStoreItem();
	}
	
	public void rightButtonClicked(View v) {
		arrangeIndex(selected_store_index, selected_store_index + 1);
		selected_store_index++;
		updateStoreItem();	
	}
	
	/**
	 * AvmStoreFloorPlanActivity reads this id as SelectedItemId and loads the store with
	 * AvmStoreItem.getOne.
	 */
	public void goToFloorPlanButtonClicked(View v) {
		Intent intent = new Intent(getApplicationContext(), 
								   AvmStoreFloorPlanActivity.class);
		
		intent.putExtra("SelectedItemId", selected_store_id);
		
		startActivity(intent);	
	}
	
	public void goToNavigationButtonClicked(View v) {
		Intent intent = new Intent(getApplicationContext(), 
				   StoreNavigationActivity.class);
		
		intent.putExtra("StarterActivity", 1);
		intent.putExtra("SelectedStoreId", selected_store_id);
		
		startActivity(intent);	
	}
	
	public void goToFullScreenView(View v) {
		// Full-screen view opens only when the store has a logo, at the URL the logo loads from.
		if (storeItem.logo != null && storeItem.logo.length() > 0)
			super.openBigImage("http://stores.example" + storeItem.logo, false);
	}
	
	/**
	 * Changes an arrow only when a move leaves or reaches an end of the list. With 5 stores
	 * (max_index 4), moving from 3 to 4 disables the right arrow, moving from 4 to 3 enables it
	 * again, and moving from 1 to 2 changes nothing. With 2 stores, moving from 0 to 1 enables the
	 * left arrow and disables the right one in the same call.
	 */
	private void arrangeIndex(int oldIndex, int newIndex) {
		
		int max_index = storeList.size() - 1;
		
		if(oldIndex == 0 && newIndex == 1) {
			leftButton.setImageResource(R.drawable.sol_ok);
			leftButton.setClickable(true);
		}
		if(oldIndex == 1 && newIndex == 0) {
			leftButton.setImageResource(R.drawable.sol_ok_disabled);
			leftButton.setClickable(false);
		}
		if(oldIndex == max_index && newIndex == max_index - 1) {
			rightButton.setImageResource(R.drawable.sag_ok);
			rightButton.setClickable(true);
		}
		if(oldIndex == max_index - 1 && newIndex == max_index) {
			rightButton.setImageResource(R.drawable.sag_ok_disabled);
			rightButton.setClickable(false);
		}
	}
	
	/**
	 * Picks the current store for the mode and redraws everything, so each arrow press fully
	 * replaces the previous store's content.
	 */
	private void updateStoreItem() {
		
		if((starterActivity == 4) || (starterActivity == 5)) {
			storeItem = AvmStoreItem.getOne(selected_store_id);
			// A store id that is no longer in the stored data ends the screen with a message that
			// the store list is out of date.
			if(storeItem == null) {
				Toast.makeText(getApplicationContext(), getText(R.string.store_list_not_up_to_date), Toast.LENGTH_LONG).show();
				finish();
				return;	
			}
			
		}
		else {
			storeItem = storeList.get(selected_store_index);
			// Taking the id from the item keeps the floor-plan and navigation buttons pointing at
			// the store currently shown after arrow moves.
			selected_store_id = storeItem.storeid;
		}
		
		if(storeItem.locationitems() == null || storeItem.locationitems().size() < 1) {
			goToFloorPlanButton.setVisibility(View.INVISIBLE);
		}
		else {
        	goToFloorPlanButton.setVisibility(View.VISIBLE);
        }
        
		aq = new AQuery(this);
		
		final String url = new String("http://stores.example" + storeItem.logo);
		
		// The progress view given here is shown while the logo loads from the same base URL that
		// goToFullScreenView uses.
		aq.id(R.id.detailLogoImageView).progress(R.id.detailLogoProgress).image(url, true, true, 0, 0, null, 0, 1.0f); 
		
		aq.id(R.id.storeDetailNameTextView).text(storeItem.name);
		
		// Each contact row is either filled and shown or set to gone, so that when the arrows move
		// to another store, no row from the previous store is left visible.
		if (storeItem.telephone != null && storeItem.telephone.length() > 0) {
			aq.id(R.id.phoneTextView).text(storeItem.telephone);	
			aq.id(R.id.phoneLayout).visible();
		}
		else {
			aq.id(R.id.phoneLayout).gone();
		}
		
		if (storeItem.web != null && storeItem.web.length() > 0) {
			aq.id(R.id.webTextView).text(storeItem.web);	
			aq.id(R.id.webLayout).visible();
		}
		else {
			aq.id(R.id.webLayout).gone();
		}
		
		if (storeItem.email != null && storeItem.email.length() > 0) {
			aq.id(R.id.mailTextView).text(storeItem.email);	
			aq.id(R.id.mailLayout).visible();
		}
		else {
			aq.id(R.id.mailLayout).gone();
		}
		
		if (storeItem.facebook != null && storeItem.facebook.length() > 0) {
			aq.id(R.id.facebookTextView).text(storeItem.facebook);	
			aq.id(R.id.facebookLayout).visible();
		}
		else {
			aq.id(R.id.facebookLayout).gone();
		}
		
        if(storeItem.locationitems() == null || storeItem.locationitems().size() < 1) {
        	goToFloorPlanButton.setVisibility(View.INVISIBLE);
        	// The label of the store shown before, through the arrow buttons, is cleared.
        	aq.id(R.id.storeDetailFloorTextView).text("");
		}
		else {
			goToFloorPlanButton.setVisibility(View.VISIBLE);
			// The floor label uses the first location's z; a floor without a label resource shows
			// its number.
			Integer floor_no = storeItem.locationitems().get(0).z;
			// For example, z = 2 shows the kat_2 text, and z = 7 or -1 shows "7" or "-1".
			String floor_name = returnFloorString(floor_no) != 0 ? getString(returnFloorString(floor_no)) : String.valueOf(floor_no);
			aq.id(R.id.storeDetailFloorTextView).text(floor_name);
		}        
	}
	
	/**
	 * Maps floors 0 through 6 to their label resources and returns 0 for any other floor;
	 * updateStoreItem reads that 0 as having no label.
	 */
	private Integer returnFloorString(Integer floorNumber) {
		return floorNumber == 0 ? R.string.kat_0 :
			   floorNumber == 1 ? R.string.kat_1 :
			   floorNumber == 2 ? R.string.kat_2 :
			   floorNumber == 3 ? R.string.kat_3 :
			   floorNumber == 4 ? R.string.kat_4 :
			   floorNumber == 5 ? R.string.kat_5 :
			   floorNumber == 6 ? R.string.kat_6 :
			   0;
	}	
}
