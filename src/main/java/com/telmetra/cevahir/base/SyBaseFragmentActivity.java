/*
 * Base for Sherlock fragment activities that gathers shared behaviour. It sends the Up button to a
 * configurable return activity, toggles the action-bar spinner, checks connectivity, and shows
 * toast messages for common failures.
 */
package com.telmetra.cevahir.base;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.telmetra.cevahir.AvmActivity;
import com.telmetra.cevahir.R;
import com.telmetra.cevahir.support.SyToaster;

public abstract class SyBaseFragmentActivity extends SherlockFragmentActivity {

	/**
	 * Target of the Up/Home button; AvmActivity unless a subclass calls setReturnActivity.
	 */
	protected Class<?> cls = AvmActivity.class;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	protected void setReturnActivity(Class<?> returnCls){
		cls = returnCls;
	}

	protected void startSpinner(){
		// The indicator appears only if the subclass requested FEATURE_INDETERMINATE_PROGRESS
		// before setting its content.
		setSupportProgressBarIndeterminateVisibility(true);
	}

	protected void stopSpinner(){
		setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// With CLEAR_TOP and SINGLE_TOP, an instance of cls already in the back stack is
			// reused and every activity above it is finished, instead of a new copy being stacked.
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
		// getActiveNetworkInfo returns null when there is no active network, and a network still
		// connecting counts as online.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting())
			return true;
		else
			return false;	    
	}


	protected void callNoInternetCondition(){
		String mystring = getString(R.string.no_internet_connection);
		SyToaster.show(this, mystring);
	}

	protected void callNoGPSCondition(){
		String mystring = getString(R.string.no_gps_connection);
		SyToaster.show(this, mystring);
	}

	protected void callSomethingGoWrong(){
		String mystring = getString(R.string.something_go_wrong);
		SyToaster.show(this, mystring);
	}

}
