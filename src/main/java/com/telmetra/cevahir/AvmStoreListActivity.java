/*
 * Lists a mall's stores: either all stores, one category or the eating places, with a search bar
 * that filters the adapter as the user types. With StarterActivity 7 or 8 the list acts as a
 * picker and returns the chosen store id to the calling navigation screen. Otherwise a tap opens
 * AvmStoreDetailActivity with extras that let it rebuild and page through the same list. Plain
 * browsing first fetches stores and then categories, passing each response to AvmJSONParser, and
 * fills the list from local queries when the chain ends. Offline or on failure, it fills the list
 * straight from the stored data.
 */
package com.telmetra.cevahir;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telmetra.cevahir.adapter.NavigationStoreArrayAdapter;
import com.telmetra.cevahir.adapter.StoreArrayAdapter;
import com.telmetra.cevahir.analytics.AnalyticsTracker;
import com.telmetra.cevahir.base.SyBaseListActivity;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.model.AvmStoreItem;
import com.telmetra.cevahir.thirdparty.http.AsyncHttpResponseHandler;
import com.telmetra.cevahir.thirdparty.http.RequestParams;
import com.telmetra.cevahir.workers.AvmJSONParser;
import com.telmetra.cevahir.workers.SyHttpClient;

import java.util.ArrayList;
import java.util.List;

public class AvmStoreListActivity extends SyBaseListActivity {
	
	private int selected_avm_id;
	/**
	 * 7 and 8 turn the screen into a store picker, and any other value gives the browsing list; it
	 * is -1 only if reading the extras throws.
	 */
	private int starterActivity;
	private AvmItem avm;
	private String selectedCategoryName;
	private Integer selectedCategoryId;
	
	/**
	 * The download callbacks do nothing while this is true; it is cleared before the download
	 * starts.
	 */
	private boolean isCancelledConnection;
	private boolean isEating;
	
	private List<AvmStoreItem> storeList;
	private StoreArrayAdapter sAdapter;
	/**
	 * Used only in picker mode, while sAdapter serves every other mode; the search watcher filters
	 * whichever one is in use.
	 */
	private NavigationStoreArrayAdapter nAdapter;
    
	/**
	 * Created once, so every arrangeSections call adds to the same set of first letters.
	 */
	private ArrayList<Character> sectionsArray;
		
	private EditText searchBar;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		// Android requires window features to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.avm_store_list);
        // The indicator starts hidden; only the download path turns it on.
        stopSpinner();
        
        // Must come after setContentView, because it looks up the search field.
        setSearchBarWatcher();
        
        sectionsArray = new ArrayList<Character>();
               
        Bundle extras = getIntent().getExtras();
        selected_avm_id = extras.getInt("SelectedAvmId");
        selectedCategoryId = extras.getInt("SelectedCategoryId");
        selectedCategoryName = extras.getString("SelectedCategory");
        isEating = extras.getBoolean("IsEating", false);
        avm = AvmItem.getOne(selected_avm_id);
        
        try {
        	starterActivity = extras.getInt("StarterActivity");
        	// set the title
			setTitle(extras.getString("Title"));
		} catch (Exception e) {
			starterActivity = -1;
		}        
                
        if(isCategorySelected()) {
        	setTitle(selectedCategoryName);
        	setReturnActivity(AvmCategoryListActivity.class);
        }
        else {
        	if(isEating) {
        		setTitle(getString(R.string.eatings));
        	}
        	else {
        		setTitle(R.string.stores);
        	}        	
        	setReturnActivity(AvmActivity.class);
        }     
        
        // Category lists and picker lists load straight from stored data; only the remaining cases
        // go through the network chain.
        if(isCategorySelected() && !isEating) {
        	retrieveStoresAccordingToCategoryOrEating();
        }
        else if (starterActivity == 8) {
        	setReturnActivity(StoreNavigationActivity.class);
			retrieveAllStores();			
		}
        else if (starterActivity == 7) {
        	setReturnActivity(ServiceNavigationActivity.class);
			retrieveAllStores();
		}
        else {
        	isCancelledConnection = false;
        	startSpinner();
        	downloadAndSetStore();
        }
	}    
	
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.trackEvent(this, "Store List Visited", "Store List Viewed");
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		
		int selected_index = position;
		openDetailPage(selected_index);
	}
	
	/**
	 * In picker mode the store id is sent as the result code, with an empty intent, and the screen
	 * closes. Otherwise the detail screen gets enough extras to run the same category, eating or
	 * search query and index into it.
	 */
	private void openDetailPage(int position) {
		if(starterActivity == 8 || starterActivity == 7) {
	        int store_id = storeList.get(position).storeid;
	        Intent intent = new Intent();
	        setResult(store_id, intent);
	        finish();
		}
		else {
			String text = searchBar.getText().toString();
			Intent intent = new Intent(getApplicationContext(), AvmStoreDetailActivity.class);
	    	
	        intent.putExtra("SelectedAvmId", selected_avm_id);			
	        intent.putExtra("StarterActivity", 2);
	        intent.putExtra("SelectedStoreIndex", position);
	        
	        if(isCategorySelected()) {
	        	intent.putExtra("SelectedCategory", selectedCategoryName);
	        	intent.putExtra("SelectedCategoryId", selectedCategoryId);
	        }
	        else if(isEating) {
	        	intent.putExtra("IsEating", true);
	        }
	        
	        // An empty search is left out, so the detail screen treats a missing SearchText as no
	        // filter.
	        if(!text.equals("")) {
	        	intent.putExtra("SearchText", text);
	        }
	        
	        startActivity(intent);
		}
		
    }
	
	@Override
	public void onStop() {
		super.onStop();
		hideSoftKeyboard();
		
		// Category lists that are not eating lists never start the spinner, so it is stopped only
		// in the other cases.
		if(!isCategorySelected() || isEating) {
        	stopSpinner();
        }
	}
	
	private void hideSoftKeyboard() {		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		EditText searchText = (EditText)findViewById(R.id.storeListSearchView);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case 1:
	    	categoriesButtonClicked();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // The Categories action appears only for the plain all-stores list.
	    if (!isCategorySelected() && !isEating && starterActivity != 8
	    		&& starterActivity != 7) {
	    	// Item id 1 is the value that onOptionsItemSelected matches to open the category list.
	    	menu.add(0, 1, 0, R.string.categories)
	    			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	    }
	    return true;
	}
		
	private void categoriesButtonClicked() {
		Intent intent = new Intent(getApplicationContext(), AvmCategoryListActivity.class);
    	
        intent.putExtra("SelectedAvmId", selected_avm_id);
        
        startActivity(intent);
        // Closing this screen takes it off the back stack, so the category list replaces it.
        finish();
	}
	
	private void setSearchBarWatcher() {
		searchBar = (EditText)findViewById(R.id.storeListSearchView);
		searchBar.setText("");
		
		// Filters again after each edit; the adapters stay null until the data loads, so edits
		// typed before then are ignored.
		searchBar.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(starterActivity == 8 || starterActivity == 7) {
					if(nAdapter != null) {
						nAdapter.getFilter().filter(s);
					}
				}
				else {
					if(sAdapter != null) {
						sAdapter.getFilter().filter(s);
					}
				}				
			}
		});	
	}
	
	/**
	 * Without a mall id, or while offline, fills the list from stored data and returns. Otherwise
	 * it sends the device type (1 if none is saved), the mall id and the stored store_version. A
	 * success moves on to downloadCategories, and a failure fills the list from stored data.
	 */
	private void downloadAndSetStore() {
		if(selected_avm_id == 0 || !isOnline()) {
			if(!isCategorySelected() && !isEating) {
        		retrieveAllStores();
        	} else {
        		retrieveStoresAccordingToCategoryOrEating();
        	}
        	stopSpinner();
			return;
		}
		
		SharedPreferences settings = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
		
		RequestParams params = new RequestParams();
		params.put("device", Integer.toString(settings.getInt("DeviceType", 1)));
		params.put("id", String.valueOf(selected_avm_id));
		params.put("version", String.valueOf(avm.store_version));
		
		SyHttpClient.get(getApplicationContext(), "/json/stores", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				if(!isCancelledConnection) {
					AvmJSONParser avmJsonParser = new AvmJSONParser();
					// The list is not filled here; downloadCategories fills it after its own
					// request ends, whether that request succeeds or fails.
					avmJsonParser.parseAvmStoreResponse(response, selected_avm_id);
					isCancelledConnection = false;
					
					downloadCategories();
				}
			}
			
			@Override
			public void onFailure(Throwable e, String response) {	
				if(!isCancelledConnection) {
					if(!isCategorySelected() && !isEating)
		        		 retrieveAllStores();
		        	 else
		        		 retrieveStoresAccordingToCategoryOrEating();
					stopSpinner();
				}				
			}
		});		
	}
	
	/**
	 * Second step of the download chain. It has the same offline fallback, sends no parameters,
	 * and ends in every outcome with the list filled and the spinner stopped.
	 */
	private void downloadCategories() {
		if(selected_avm_id == 0 || !isOnline()) {
			if(!isCategorySelected() && !isEating) {
        		retrieveAllStores();
        	} else {
        		retrieveStoresAccordingToCategoryOrEating();
        	}
        	stopSpinner();
			return;
		}
		
		RequestParams params = new RequestParams();
		
		SyHttpClient.get(getApplicationContext(), "/json/categories", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				if(!isCancelledConnection) {
					AvmJSONParser avmJsonParser = new AvmJSONParser();
					avmJsonParser.parseAvmCategoryResponse(response, selected_avm_id);
					
					if(!isCategorySelected() && !isEating) {
		        		retrieveAllStores();
		        	} else {
		        		retrieveStoresAccordingToCategoryOrEating();
		        	}
					
					stopSpinner();
				}
			}
			
			@Override
			public void onFailure(Throwable e, String response) {	
				if(!isCancelledConnection) {
					if(!isCategorySelected() && !isEating)
		        		 retrieveAllStores();
		        	 else
		        		 retrieveStoresAccordingToCategoryOrEating();
					stopSpinner();
				}				
			}
		});		
	}
    
    /**
     * Always loads the full store list, with the navigation adapter in picker mode and the plain
     * store adapter otherwise.
     */
    private void retrieveAllStores() {
    	storeList = AvmStoreItem.getAllForStoreList(avm);
		
		if(starterActivity == 8 || starterActivity == 7) {
			nAdapter = new NavigationStoreArrayAdapter(this, storeList, arrangeSections());
			setListAdapter(nAdapter);
		}
		else {
			sAdapter = new StoreArrayAdapter(this, storeList, arrangeSections());
			setListAdapter(sAdapter);
		}		
    }
    
    /**
     * The eating flag wins over the category here; both kinds of list use StoreArrayAdapter.
     */
    private void retrieveStoresAccordingToCategoryOrEating() {    	
    	if(isEating) {
    		storeList = AvmStoreItem.getAllEatings(avm);
    	}
    	else {
    		storeList = AvmStoreItem.getByCategoryID(avm, selectedCategoryId);
    	}    	
		
		sAdapter = new StoreArrayAdapter(this, storeList, arrangeSections());
		setListAdapter(sAdapter);		
    }
	
	/**
	 * Collects the first letter of each store name, in list order and without duplicates. Empty
	 * names are skipped. For example, Adidas, Apple and Bershka give "AB". sectionsArray
	 * is created once in onCreate, so letters from earlier calls stay in it.
	 */
	private String arrangeSections() {
		String storeName;
		
		for(AvmStoreItem storeItem : storeList) {
			storeName = storeItem.name;
			if(storeName.length() > 0) {
				// A linear scan over the letters collected so far; an exact char match counts, so
				// "a" and "A" are different sections.
				if(!isContainSectionChar(storeName.charAt(0))) {
					sectionsArray.add(storeName.charAt(0));
				}				
			}			
		}
			
		return convertSectionArrayIntoString();		
	}
	
	private boolean isContainSectionChar(char firstCharOfStore) {
		boolean isContain = false;
		
		for(Character sectionChar : sectionsArray) {
			if(sectionChar.charValue() == firstCharOfStore) {
				isContain = true;
				break;
			}
		}
		
		return isContain;
	}
	
	/**
	 * Joins the letters in the order they were added; an empty sectionsArray gives an empty
	 * string.
	 */
	private String convertSectionArrayIntoString() {
		String convertedString = new String();
		for(Character sectionChar : sectionsArray) {
			convertedString += sectionChar;
		}
		
		return convertedString;
	}
	
	/**
	 * Category mode depends only on the category name extra; the id is not checked.
	 */
	private boolean isCategorySelected() {
		return (selectedCategoryName != null);
	}
}
