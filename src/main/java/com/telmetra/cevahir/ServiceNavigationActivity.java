/*
 * Lets the user pick a starting store and a destination service, then opens ShortestPathActivity
 * with both ids. Each pick opens a list activity for result with request code FROM or TO. The
 * chosen id comes back as the result code and is stored in from_id or to_id, where 0 means unset.
 * Navigation is refused with a toast until both are set. When started with StarterActivity 6, the
 * destination comes from the intent.
 */
package com.telmetra.cevahir;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.telmetra.cevahir.analytics.AnalyticsTracker;
import com.telmetra.cevahir.base.SyBaseActivity;
import com.telmetra.cevahir.model.AvmHizmetItem;
import com.telmetra.cevahir.model.AvmStoreItem;

public class ServiceNavigationActivity extends SyBaseActivity {

	private int starterActivity;

	/**
	 * 0 means nothing chosen; onActivityResult never stores a result code of 0, so these stay 0
	 * until a real pick.
	 */
	private int from_id = 0;
	private int to_id = 0;

	private String locale;

	private static final int FROM = 0, TO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setReturnActivity(AvmActivity.class);

		setContentView(R.layout.navigation_to_service);

		Bundle extras = getIntent().getExtras();

		// Language code that setToService uses to choose between the Turkish and English service
		// titles.
		locale = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

		// getInt returns 0 for a missing key, so the catch only runs when the intent carries no
		// extras; either way starterActivity is not 6.
		try {
			starterActivity = extras.getInt("StarterActivity");
		} catch (Exception e) {
			starterActivity = -1;
		}

		// Coming from the service list, the destination is already known and Back returns to that
		// list instead of AvmActivity.
		if (starterActivity == 6) {
			to_id = extras.getInt("SelectedServiceId");
			setReturnActivity(AvmHizmetListActivity.class);
			setToService();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.trackEvent(this, "Wayfinder Visited",
				"Wayfinder Viewed");
	}

	public void navigateButtonClicked(View v) {
		if (from_id == 0 || to_id == 0) {
			String msg = getString(R.string.missing_field);
			Toast toast = Toast.makeText(getApplicationContext(), msg,
					Toast.LENGTH_LONG);
			toast.show();
		} else {
			Intent serviceNavigate = new Intent(getApplicationContext(),
					ShortestPathActivity.class);

			// 7 marks the request as coming from this screen; the list pickers below receive the
			// same marker.
			serviceNavigate.putExtra("StarterActivity", 7);
			serviceNavigate.putExtra("StartStoreId", from_id);
			serviceNavigate.putExtra("EndServiceId", to_id);

			startActivity(serviceNavigate);
		}
	}

	public void fromWhereClicked(View v) {
		Intent startStoreList = new Intent(getApplicationContext(),
				AvmStoreListActivity.class);
		startStoreList.putExtra("SelectedAvmId", 1);
		startStoreList.putExtra("StarterActivity", 7);
		startStoreList.putExtra("Title", getString(R.string.choose_store_for_navigation));
		startActivityForResult(startStoreList, FROM);
	}

	public void toWhereClicked(View v) {
		Intent startServiceList = new Intent(getApplicationContext(),
				AvmHizmetListActivity.class);
		startServiceList.putExtra("SelectedAvmId", 1);
		startServiceList.putExtra("StarterActivity", 7);
		startServiceList.putExtra("Title", getString(R.string.choose_destination_service));
		startActivityForResult(startServiceList, TO);
	}

	/**
	 * Only shows a notice; from_id and to_id are not swapped.
	 */
	public void switchButtonClicked(View v) {
		String msg = getString(R.string.switch_disabled);
		Toast toast = Toast.makeText(getApplicationContext(), msg,
				Toast.LENGTH_LONG);
		toast.show();
	}

	private void setFromStore() {
		Button from = (Button) findViewById(R.id.fromWhere);
		if (from_id != 0) {
			AvmStoreItem store = AvmStoreItem.getOne(from_id);
			from.setText(store.name);
		} else {
			from.setText(getString(R.string.select_store));
		}
	}

	private void setToService() {
		Button to = (Button) findViewById(R.id.toWhere);
		if (to_id != 0) {
			AvmHizmetItem service = AvmHizmetItem.getOne(to_id);
			// Only the exact code "tr" gets the Turkish title; every other language gets
			// title_eng.
			if (locale.equals("tr")) {
				to.setText(service.title);
			} else {
				to.setText(service.title_eng);
			}
		} else {
			to.setText(getString(R.string.select_service));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result code holds the chosen id, not an OK/cancel status; for example, 42 returned
		// for TO sets to_id to 42 and shows that service's title, while 0 leaves the field as it
		// was.
		if (resultCode != 0)
			switch (requestCode) {
			case FROM:
				from_id = resultCode;
				setFromStore();
				break;
			case TO:
				to_id = resultCode;
				setToService();
				break;
			}
	}
}
