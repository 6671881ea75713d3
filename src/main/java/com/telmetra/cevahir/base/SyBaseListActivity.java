/*
 * Base for Sherlock list activities, matching the fragment base. Up returns to MainActivity by
 * default, the spinner helpers toggle the action-bar progress indicator, and isOnline plus the
 * toast helpers report connectivity and errors.
 */
package com.telmetra.cevahir.base;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.telmetra.cevahir.MainActivity;
import com.telmetra.cevahir.R;
import com.telmetra.cevahir.support.SyToaster;

public abstract class SyBaseListActivity extends SherlockListActivity {

	protected Class<?> cls = MainActivity.class;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Shows the Up affordance, whose taps arrive in onOptionsItemSelected as
		// android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	protected void startSpinner(){
		setSupportProgressBarIndeterminateVisibility(true);
	}

	protected void stopSpinner(){
		setSupportProgressBarIndeterminateVisibility(false);
	}

	protected void setReturnActivity(Class<?> returnCls){
		cls = returnCls;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// CLEAR_TOP with SINGLE_TOP returns to an existing cls instance rather than stacking a
			// new one.
			Intent intent = new Intent(this, cls);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null NetworkInfo means no active network, so the result is false.
		if (netInfo != null && netInfo.isConnectedOrConnecting())
			return true;
		else
			return false;	    
	}

	protected void callNoInternetCondition(){
		SyToaster.show(this, getString(R.string.no_internet_connection));
	}

	protected void callNoGPSCondition(){
		SyToaster.show(this, getString(R.string.no_gps_connection));
	}

	protected void callSomethingGoWrong(){
		SyToaster.show(this, getString(R.string.something_go_wrong));
	}
}
