/*
 * Shows the main screen for one shopping mall, whose id arrives in the launching intent and is
 * forwarded to the section screens that the tap handlers open. On creation it asks the server for
 * the mall list, sending the device type from saved settings, and hands the reply to
 * AvmJSONParser. onStart and onStop toggle a flag so that replies arriving while the screen is
 * stopped are ignored. onStart also picks the loyalty button icon by whether a user is signed in.
 * Car park and navigation choices go through context menus, and QR scan results open as web links
 * or appear in a dialog.
 */
package com.telmetra.cevahir;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.telmetra.cevahir.analytics.AnalyticsTracker;
import com.telmetra.cevahir.base.SyBaseActivity;
import com.telmetra.cevahir.loyalty.LoyaltyMainActivity;
import com.telmetra.cevahir.model.loyalty.User;
import com.telmetra.cevahir.thirdparty.http.AsyncHttpResponseHandler;
import com.telmetra.cevahir.thirdparty.http.RequestParams;
import com.telmetra.cevahir.workers.AvmJSONParser;
import com.telmetra.cevahir.workers.SyHttpClient;

import jim.h.common.android.zxinglib.integrator.IntentIntegrator;
import jim.h.common.android.zxinglib.integrator.IntentResult;

public class AvmActivity extends SyBaseActivity {
	private AQuery aq;
	private int selected_avm_id;
	private User user;
	/**
	 * Set in onStop and cleared in onStart. The HTTP callbacks check it, so a reply that arrives
	 * while the screen is stopped neither touches the spinner nor gets parsed.
	 */
	private boolean isCancelledConnection;

	private final static int CARPARK_DIALOG = 0;
	private final static int NAVIGATION_DIALOG = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this has to come before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		setContentView(R.layout.avm_main);
		// The launching intent must carry extras. If the SelectedAvmId key is absent it reads as
		// 0, and that 0 is what gets forwarded to the section screens.
		selected_avm_id = getIntent().getExtras().getInt("SelectedAvmId");
		
		aq = new AQuery(this);
		LinearLayout carpark = (LinearLayout) findViewById(R.id.car_park_layout);
		// Registering lets openContextMenu show a menu for these views. onCreateContextMenu then
		// chooses the menu from the id that the tap handler gives the view.
		registerForContextMenu(carpark);

		ImageButton navigation = (ImageButton) findViewById(R.id.yonbulmaButton);
		registerForContextMenu(navigation);

		getAvmJson();
	}
	
	/**
	 * When offline it does nothing and starts no spinner. Otherwise it GETs /json/avms with a
	 * device parameter read from the DeviceType preference in AppSettings, which defaults to 1, so
	 * an unset preference sends device=1.
	 */
	private void getAvmJson() {
		if (isOnline()) {
			startSpinner();
			SharedPreferences settings = getSharedPreferences(
					"AppSettings", 0);
			RequestParams params = new RequestParams();
			params.put("device", Integer
					.toString(settings.getInt("DeviceType", 1)));
			SyHttpClient.get(getApplicationContext(), "/json/avms", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							// Skipped after onStop, so a late reply is not parsed into a stopped
							// screen.
							if (!AvmActivity.this.isCancelledConnection) {
								AvmActivity.this.stopSpinner();
								AvmJSONParser avmJsonParser = new AvmJSONParser();
								avmJsonParser.parseAvmResponse(response);
							}
						}

						@Override
						public void onFailure(Throwable e, String response) {
							if (!AvmActivity.this.isCancelledConnection) {
								stopSpinner();
							}
						}
					});

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsTracker.trackEvent(this, "App Opened", "App Opened");
		// Cleared on every start so replies to requests made from now on are handled again.
		isCancelledConnection = false;
		// aq is normally created in onCreate; this covers a start where it is still null.
		if (aq == null)
			aq = new AQuery(this);
		// Re-read on every start so the icon and loyaltyTapped use the current user when this
		// screen comes back into view.
		user = User.getUser();
		if (user == null) {
			aq.id(R.id.loyaltyButton)
					.image(R.drawable.toolbar_connect);
		} else {
			aq.id(R.id.loyaltyButton)
					.image(R.drawable.toolbar_sizeozel);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stopSpinner();
		isCancelledConnection = true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
	    // These checks do not use layout ids. onCarParkButtonClick sets the tapped view's id to 0
	    // and onNavigationTapped sets it to 1 just before openContextMenu, and that is how this
	    // method tells the two menus apart. Any other id gets no items.
	    if (v.getId() == 0) {
	    	menu.setHeaderTitle(R.string.car_park);
	    	inflater.inflate(R.menu.carpark_selection, menu);  
		} else if (v.getId() == 1) {
			menu.setHeaderTitle(R.string.navigation);
			inflater.inflate(R.menu.navigation_selection, menu);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The car park items open the photo or recorder screen, passing the mall id as
		// SelectedItemId. The navigation items open store or service navigation, and unknown items
		// fall back to the base handling.
		switch (item.getItemId()) {
			case R.id.carpark_to_image:
				Intent photoIntent = new Intent(getApplicationContext(), PhotoPickerActivity.class);
				photoIntent.putExtra("SelectedItemId", selected_avm_id);
				startActivity(photoIntent);
				return true;
			case R.id.carpark_to_record:
				Intent recorderIntent = new Intent(getApplicationContext(), RecorderActivity.class);
				recorderIntent.putExtra("SelectedItemId", selected_avm_id);
				startActivity(recorderIntent);
				return true;
			case R.id.navigationToStore:
				Intent storeNavIntent = new Intent(getApplicationContext(), StoreNavigationActivity.class);
				storeNavIntent.putExtra("SelectedAvmId", 1);
				startActivity(storeNavIntent);
				return true;
			case R.id.navigatonToService:
				Intent serviceNavIntent = new Intent(getApplicationContext(), ServiceNavigationActivity.class);
				serviceNavIntent.putExtra("SelectedAvmId", 1);
				startActivity(serviceNavIntent);
				return true;
			default:
				return super.onContextItemSelected(item);
		}	
	}
	
	/**
	 * With no signed-in user it opens MainActivity and finishes this screen, so back does not
	 * return here. With a user it opens the loyalty screen with the user's name, surname and type.
	 */
	public void loyaltyTapped(View v) {
		if (user == null) {
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(i);
			finish();
		} else {
			Intent i = new Intent(getApplicationContext(),
					LoyaltyMainActivity.class);
			i.putExtra("LoyaltyName", user.name);
			i.putExtra("LoyaltySurname", user.surname);
			i.putExtra("LoyaltyUserType", user.userType);
			startActivity(i);
		}
	}
	
	public void onStoreTapped(View v) {
		Intent i = new Intent(getApplicationContext(),
				AvmStoreListActivity.class);
		i.putExtra("SelectedAvmId", selected_avm_id);
		startActivity(i);
	}
	
	public void onGalleryTapped(View v) {
		Intent i = new Intent(getApplicationContext(),
				AvmGalleryListActivity.class);
		i.putExtra("SelectedAvmId", selected_avm_id);
		startActivity(i);
	}
	
	public void onFollowUsTapped(View v) {
		Intent i = new Intent(getApplicationContext(),
				AvmFollowUsActivity.class);
		startActivity(i);
	}

	public void onGuncelTapped(View v) {
		Intent i = new Intent(getApplicationContext(),
				AvmGuncelListActivity.class);
		i.putExtra("SelectedAvmId", selected_avm_id);
		startActivity(i);
	}

	
	/**
	 * Id 0 selects the car park menu in onCreateContextMenu.
	 */
	public void onCarParkButtonClick(View v){
		v.setId(0);
		openContextMenu(v);
	}

	public void onContactTapped(View V) {
		Intent i = new Intent(getApplicationContext(), ContactActivity.class);
		i.putExtra("SelectedAvmId", 1);
		startActivity(i);
	}

	public void onNotesTapped(View v) {
		Intent i = new Intent(getApplicationContext(),
				AvmShoppingListActivity.class);
		i.putExtra("SelectedAvmId", selected_avm_id);
		startActivity(i);
	}

	public void onFunTapped (View v) {
		Intent i = new Intent(getApplicationContext(), AvmFunListActivity.class);
		i.putExtra("SelectedAvmId", selected_avm_id);
		startActivity(i);
	}
	
	/**
	 * Opens the same screen as onStoreTapped; only the IsEating extra differs.
	 */
	public void onEatingTapped (View v) {
		Intent i = new Intent(getApplicationContext(), AvmStoreListActivity.class);
		i.putExtra("SelectedAvmId", selected_avm_id);
		i.putExtra("IsEating", true);
		startActivity(i);
	}

	public void onServiceTapped (View v) {
		Intent i = new Intent(getApplicationContext(), AvmHizmetListActivity.class);
		i.putExtra("SelectedAvmId", selected_avm_id);
		startActivity(i);
	}
	
	public void onNavigationTapped (View v) {
		// Id 1 selects the navigation menu in onCreateContextMenu.
		v.setId(1);
		openContextMenu(v);
	}

	public void onQrTapped(View v) {
		// Starts the scanner with the given layout and view ids. The result comes back through
		// onActivityResult under IntentIntegrator.REQUEST_CODE.
		IntentIntegrator.initiateScan(this,
				R.layout.barcode_scanner, R.id.viewfinder_view,
				R.id.preview_view, true);
	}

	@Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);
	
	     // Only the scanner's request code is handled. A null parse result or null contents is
	     // ignored.
	     switch (requestCode) {
	         // request code of the QR scanner
	         case IntentIntegrator.REQUEST_CODE:
	             IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
	             if (scanResult != null) {
	                 // handle scan result
	            	 String result = scanResult.getContents();
	            	 if (result != null) parseQrResult(result);
	             }
	             break;
	         default:
	             break;
	     }
	
	 }
	private void parseQrResult(String result) {
		String fixedUrl = null;
		if (result.startsWith("http://") || result.startsWith("https://")) fixedUrl = result;
		else if (result.startsWith("www.")) fixedUrl = "http://" + result;
		if (fixedUrl != null) {
			Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(fixedUrl));
			startActivity(i);
		} else  {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(result).setNeutralButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			AlertDialog qrCodeDialog = builder.create();
			qrCodeDialog.show();
			
		}
	}
}
