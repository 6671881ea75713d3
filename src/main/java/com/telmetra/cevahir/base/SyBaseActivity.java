/*
 * Base for the app's screens: turns on the action-bar up button and sends the user to a return
 * screen when it is tapped. It also offers helpers for the progress spinner, connectivity checks,
 * standard warning toasts and opening an image full screen. The return screen is MainActivity
 * unless a subclass calls setReturnActivity.
 */
package com.telmetra.cevahir.base;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.telmetra.cevahir.FullScreenImageActivity;
import com.telmetra.cevahir.MainActivity;
import com.telmetra.cevahir.R;
import com.telmetra.cevahir.support.SyToast;

public abstract class SyBaseActivity extends SherlockActivity {
	
	protected Class<?> cls = MainActivity.class;
	
	@Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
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
      case android.R.id.home:
          // app icon in action bar clicked; go to the return activity
          Intent intent = new Intent(this, cls);
          // CLEAR_TOP closes screens above an existing instance of the return screen, and
          // SINGLE_TOP reuses that instance instead of creating a new one.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          startActivity(intent);
          return true;
      default:
          return super.onOptionsItemSelected(item);
      }
  }
  
  protected boolean isOnline() {
    ConnectivityManager cm =
        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    // A network that is still connecting counts as online; no active network gives false.
    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
        return true;
    }
    return false;
	}
  
  protected void callNoInternetCondition(){
		String mystring = getString(R.string.no_internet_connection);
		new SyToast(this, mystring, R.layout.toast_layout).showWithOptions();
	}
  
  protected void callNoGPSCondition(){
		String mystring = getString(R.string.no_gps_connection);
		new SyToast(this, mystring, R.layout.toast_layout).showWithOptions();
	}
  
  protected void callSomethingGoWrong(){
		String mystring = getString(R.string.something_go_wrong);
		new SyToast(this, mystring, R.layout.toast_layout).showWithOptions();
	}
  
  protected void openBigImage(String big_image, boolean willAppendBaseUrl){
		Intent intent = new Intent(getApplicationContext(), FullScreenImageActivity.class);
		String url;
		// When willAppendBaseUrl is true, big_image is treated as a path and joined to the fixed
		// panel host with no separator added, so the path must carry its own leading slash.
		if (willAppendBaseUrl){
			url = "http://shoppingmall.panel.example" + big_image;
		}
		else{
			url = big_image;
		}
		intent.putExtra("RequestedBigImageURL", url);
    startActivity(intent);
	}
	
	
}
