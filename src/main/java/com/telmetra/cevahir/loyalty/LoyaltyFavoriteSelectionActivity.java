/*
 * Shows the stores loaded from the local database and lets the user star or unstar each one with a
 * tap, saving or deleting the matching PrivateStore row at once. The search field filters the
 * adapter as text changes, and the adapter also gets a string of section letters built from the
 * store names. Saving through the menu, or leaving through Home after any tap, posts the complete
 * favorite list to the server and then returns to the previous screen. Home with no taps returns
 * without a request. psList is the shared state: taps edit it, the adapter reads it and the upload
 * serializes it.
 */
package com.telmetra.cevahir.loyalty;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telmetra.cevahir.R;
import com.telmetra.cevahir.adapter.LoyaltyFavoriteArrayAdapter;
import com.telmetra.cevahir.base.SyBaseListActivity;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.model.AvmStoreItem;
import com.telmetra.cevahir.model.loyalty.PrivateStore;
import com.telmetra.cevahir.model.loyalty.User;
import com.telmetra.cevahir.support.SyToaster;
import com.telmetra.cevahir.thirdparty.http.AsyncHttpResponseHandler;
import com.telmetra.cevahir.workers.SyHttpClient;
import com.telmetra.cevahir.workers.UserJsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoyaltyFavoriteSelectionActivity extends SyBaseListActivity{
	
	/**
	 * Set only when an upload starts; onStop and both response handlers dismiss it when it is not
	 * null.
	 */
	public ProgressDialog progressDialog;
	 
    private List<AvmStoreItem> storeList;
    private LoyaltyFavoriteArrayAdapter fAdapter;
    private List<PrivateStore> psList;
    private EditText searchBar;
    /**
     * First letters of store names, each kept once in the order first met; it must exist before
     * retrieveAllStores fills it.
     */
    private ArrayList<Character> sectionsArray;
    /**
     * Becomes true on any tap, even one that undoes an earlier tap, and decides whether Home
     * uploads.
     */
    private boolean isChangeHappened;
    private User user;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        isChangeHappened = false;
        setContentView(R.layout.loyalty_text_image_list);
        setReturnActivity(LoyaltyMainActivity.class);
        
        ((TextView) findViewById(R.id.salutTextView)).setText(R.string.L_FAVORITE_SELECTION);
        
        // The watcher is wired before fAdapter exists. setText("") runs before the listener is
        // added, so no filtering happens until the user types, and by then retrieveAllStores has
        // built the adapter.
        setSearchBarWatcher();
        sectionsArray = new ArrayList<Character>();
                
        retrieveAllStores();
    }
	
	public void onStop() {
		super.onStop();
		 
		// progressDialog is null when no upload was ever started.
		if ( progressDialog!= null) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Id 99 is the one onOptionsItemSelected matches to start the upload.
		menu.add(Menu.NONE, 99, Menu.NONE, R.string.L_SAVE).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)  {
		boolean returnValue;
		
		switch (item.getItemId()) {
		
		case 99:
			sendFavoriteStoresToCMS();
			returnValue = true;
			break;
			
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		// After edits, Home does not leave at once; the upload's handlers navigate back when the
		// request ends.
		case android.R.id.home:
			if ( !isChangeHappened )
				returnPreviousActivity();
			else
				sendFavoriteStoresToCMS();
			returnValue = true;
			break;
		}
        return returnValue;
    }
	
	//-----------------------------------------------------------------------------------
	private void sendFavoriteStoresToCMS() {
		if ( isOnline() ) {
	        // Indeterminate and not cancelable, so the user waits for the response.
	        progressDialog = ProgressDialog.show(this, null, getText(R.string.progress), true, false);
	        
	        JSONObject postJson = new JSONObject();
			JSONObject userJson = new JSONObject();
			JSONArray favoritestores = new JSONArray();
			StringEntity entity = null;

			try {
				JSONObject favoritestore;
				// The whole current list is sent, not only the changes: stores 4 and 9 give
				// {"user":{"favoritestores":[{"id":4},{"id":9}],"userid":...}}.
				for(PrivateStore ps : psList) {
					favoritestore = new JSONObject();
					favoritestore.put("id", ps.storeid);
					favoritestores.put(favoritestore);
				}
				
				userJson.put("favoritestores", favoritestores);
				
				// Users whose type is "cms" in any letter case are identified by cmsID, all others
				// by facebookID.
				if ( user.userType.equalsIgnoreCase("cms") ) {
					userJson.put("userid", user.cmsID);
				} else {
					userJson.put("userid", user.facebookID);
				}
				
				postJson.put("user", userJson);

				entity = new StringEntity(postJson.toString());
				
			} catch (Exception ex) {
			}
			
			SyHttpClient.post(getApplicationContext(), "/loyalty/favoritestores", entity, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					
					if ( progressDialog != null) 
	                    progressDialog.dismiss();
				
					UserJsonParser userJsonParser = new UserJsonParser();
			        // The parsed flag only picks the toast; both outcomes go back.
			        Boolean isOK = userJsonParser.parseFavoriteUpdateResponse(response); 
			        if (!isOK) {
			        	SyToaster.showLong(LoyaltyFavoriteSelectionActivity.this, getString(R.string.L_UPDATE_FAILURE));
			        } else {
			        	SyToaster.showLong(LoyaltyFavoriteSelectionActivity.this, getString(R.string.L_UPDATE_SUCCESS));
			        }
			        
			        returnPreviousActivity();
				}
				
				@Override
				public void onFailure(Throwable e, String response) {
					
					if ( progressDialog != null) 
	                    progressDialog.dismiss();
					
					// The failure path also stops the inherited spinner and finishes this activity
					// after navigating.
					stopSpinner();
					
					SyToaster.showLong(LoyaltyFavoriteSelectionActivity.this, getString(R.string.L_UPDATE_FAILURE));
					
					returnPreviousActivity();
					finish();
				}
			});
			
		} else {
			// Offline, nothing is sent, but the local changes saved on each tap remain.
			callNoInternetCondition();
			returnPreviousActivity();
			finish();
			
			stopSpinner();
		}
	}
	
	private void returnPreviousActivity() {
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the return activity and removes
		// the activities above it in the task, instead of stacking a new copy.
		Intent intent = new Intent(this, cls);
	    intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(intent);
	}
	
	//-----------------------------------------------------------------------------------
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		//Pressed store is clicked
		AvmStoreItem storeItem = storeList.get(position);
		
		// -1 means the tapped store is not a favorite yet.
		int removeIndex = -1;
		
    	for (int i=0; i<psList.size(); i++) {
    		PrivateStore ps = psList.get(i);
    		// Stores are matched by storeid, not by name.
    		if (ps.storeid == storeItem.storeid) {
    			removeIndex = i;
    			break;
    		}
    	}
    	
    	isChangeHappened = true;
    	
    	// A new favorite is saved to the database before it joins psList, and an existing one is
    	// deleted from the database and removed from psList, so both stay in step.
    	if ( removeIndex == -1 ){//not in the array at all
    		PrivateStore ps = new PrivateStore();
    		ps.name = storeItem.name;
    		ps.storeid = storeItem.storeid;
    		ps.user = user;
    		ps.save();
    		
    		psList.add(ps);
    	} else {//already exist in star list
    		PrivateStore ps = psList.get(removeIndex);
    		ps.delete();
    		psList.remove(removeIndex);
    	}
    	
    	// Redraws the rows so the star state follows psList.
    	fAdapter.notifyDataSetChanged();
	}
	
	//-----------------------------------------------------------------------------------
	private void retrieveAllStores() {
		AvmItem avm = AvmItem.getOne(1);
	
		//sync operation
		storeList = AvmStoreItem.getAllForStoreList(avm);
		
		// The user is read before the favorites because PrivateStore.getAll selects by user.
		user = User.getUser();
		
		//sync operation
		psList = PrivateStore.getAll(user);
		
		fAdapter = new LoyaltyFavoriteArrayAdapter(this, 
				storeList, psList, arrangeSections());
		setListAdapter(fAdapter);
	}
	
	/**
	 * Example: the names "Adidas", "Apple", "Zara" and "" give "AZ"; empty names add nothing.
	 */
	private String arrangeSections() {
		for ( AvmStoreItem storeItem : storeList ) {
			String storeName = storeItem.name;
			if ( storeName.length() > 0 && !isContainSectionChar(storeName.charAt(0)) )
				sectionsArray.add(storeName.charAt(0));
		}
		
		return convertSectionArrayIntoString();
	}
	
	private boolean isContainSectionChar(char firstCharOfStore) {
		
		boolean isContain =false;
		
		for (Character charItem : sectionsArray) {
			// Comparing a Character with a char unboxes it and compares values; case counts, so
			// 'a' and 'A' are separate sections.
			if ( charItem == firstCharOfStore ) {
				isContain = true;
				break;
			}
		}
		
		return isContain;
	}
	
	private String convertSectionArrayIntoString() {
		String convertedString = new String();
		for (Character charItem : sectionsArray) {
			convertedString += charItem;
		}
		
		return convertedString;
	}
	
	//-----------------------------------------------------------------------------------
	private void setSearchBarWatcher() {
		searchBar = (EditText) findViewById(R.id.storeListSearchView);
        searchBar.setText("");
		searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including deleting down to empty text, refilters with the full
                // current text.
                fAdapter.getFilter().filter(s);
            }
        });
	}
}
