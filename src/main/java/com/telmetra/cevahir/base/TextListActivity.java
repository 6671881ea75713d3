/*
 * Generic list screen that fills itself from the server. onCreate lets the subclass read its
 * extras, starts the spinner and calls downloadAndSetItems. That method GETs getUrl with a device
 * parameter and passes the body to parseResponse. On failure or when offline it falls back to
 * retrieveFromDatabase. isCancelledConnection, set in onStop and cleared in onRestart, makes late
 * answers be ignored while the screen is stopped.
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

@SuppressWarnings("all")
public abstract class TextListActivity <T> extends SyBaseListActivity{

	protected List<T> itemList;
	protected int selected_id;
	protected boolean isCancelledConnection;

	@Override
	public void onCreate(Bundle savedInstanceState){
		// Must precede super.onCreate and setContentView; requesting a feature after content is
		// added throws, and the spinner relies on this feature.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.text_list);

		// Runs before the download so getUrl and the parsers can use the extras.
		parseBundleExtras();

		isCancelledConnection = false;

		startSpinner();

		downloadAndSetItems();
	}
	
	protected RequestParams getRequestParams(){
		SharedPreferences prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
		RequestParams params = new RequestParams();
		// The stored DeviceType is sent as text, defaulting to 1, e.g. a stored 2 becomes "2".
		params.put("device", Integer.toString(prefs.getInt("DeviceType", 1)));
		return params;
	}

	@Override
	public void onStop(){
		super.onStop();
		// Answers that arrive after onStop leave the screen untouched.
		isCancelledConnection = true;
		stopSpinner();
	}

	@Override
	protected void onRestart(){
		super.onRestart();
		// An answer skipped while the screen was stopped is asked for again.
		isCancelledConnection = false;
		// Reloads only when no adapter was set, e.g. because the answer arrived while stopped and
		// was dropped.
		if(getListAdapter() == null){
			startSpinner();
			downloadAndSetItems();
		}
	}
	

	protected void downloadAndSetItems(){

		if(isOnline()){

			SyHttpClient.get(getApplicationContext(), getUrl(), getRequestParams(), new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(String response) {
					if(!isCancelledConnection){
						stopSpinner();
						parseResponse(response);
					}

				}

				@Override
				public void onFailure(Throwable e, String response) {
					if(!isCancelledConnection){
						stopSpinner();
						// Cached data is shown first, then the error toast.
						retrieveFromDatabase();
						callSomethingGoWrong();
					}
				}

			});
		}
		else{
			// Offline path: toast, cached data, then the spinner is stopped because no request is
			// pending.
			callNoInternetCondition();
			retrieveFromDatabase();
			stopSpinner();
		}

	}

	protected abstract void retrieveFromDatabase();

	protected abstract void parseResponse(String response);

	protected abstract String getUrl();

	protected abstract void parseBundleExtras();

}
