/*
 * Base list screen that downloads its items over HTTP when a network is available and otherwise
 * falls back to locally stored data. Subclasses supply the URL, parse the response and read from
 * the database; onCreate parses extras, starts the progress spinner and begins the download.
 * isCancelledConnection is set while the screen is stopped so that late HTTP callbacks are
 * ignored.
 */
package com.telmetra.cevahir.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import com.telmetra.cevahir.R;
import com.telmetra.cevahir.thirdparty.http.AsyncHttpResponseHandler;
import com.telmetra.cevahir.thirdparty.http.RequestParams;
import com.telmetra.cevahir.workers.SyHttpClient;

import java.util.List;

public abstract class ImageAndTextListActivity<T> extends SyBaseListActivity  {
    
	protected List<T> itemList;
	protected int selected_id;
	protected boolean isCancelledConnection;
	
	@Override
  public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, as Android rejects window features requested after
		// content is set; it enables the indeterminate spinner that startSpinner shows.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	  setContentView(R.layout.image_and_text_list);
    parseBundleExtras();
    isCancelledConnection = false;
    startSpinner();
    downloadAndSetItems();
  }
	
	protected abstract void parseBundleExtras();
	protected abstract String getUrl();
	protected abstract void parseResponse(String response);
	protected abstract void retrieveFromDatabase();
	
	protected RequestParams getRequestParams(){
		SharedPreferences prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
	  RequestParams params = new RequestParams();
		// Sends the stored DeviceType as a string, defaulting to "1" when none is saved.
		params.put("device", Integer.toString(prefs.getInt("DeviceType", 1)));
		return params;
	}

	@Override
	public void onStop(){
		super.onStop();
		isCancelledConnection = true;	
		stopSpinner();
  }

	@Override
	protected void onRestart(){
		super.onRestart();
		// An answer skipped while the screen was stopped is asked for again.
		isCancelledConnection = false;
		// Refetches only when no adapter was set, meaning the earlier load never filled the list.
		if (getListAdapter() == null){
			startSpinner();
			downloadAndSetItems();
		}
	}
	
  protected void downloadAndSetItems(){
  	if (isOnline()){
	  	SyHttpClient.get(getApplicationContext(), getUrl(), getRequestParams(), new AsyncHttpResponseHandler() {

				@Override
	      public void onSuccess(String response) {
					if (!isCancelledConnection){
    					stopSpinner();
    					parseResponse(response);
					}
				}
	      
				@Override
        public void onFailure(Throwable e, String response) {
					if (!isCancelledConnection){
	        	stopSpinner();
	        	retrieveFromDatabase();
		    		callSomethingGoWrong();
					}
        }
      });
  	} else {
    	callNoInternetCondition();
    	retrieveFromDatabase();
    	stopSpinner();
  	}
  }
  
}
