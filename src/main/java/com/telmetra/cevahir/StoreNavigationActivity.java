/*
 * Keeps a start and a destination store id, with 0 meaning not yet chosen, and shows each as the
 * text of its button. Tapping either end opens the store list with a request code that names which
 * end it fills, and onActivityResult stores the returned id there and refreshes both buttons.
 * Navigation starts the route screen only once both ends are set.
 */
package com.telmetra.cevahir;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.telmetra.cevahir.base.SyBaseActivity;
import com.telmetra.cevahir.model.AvmStoreItem;

/**
 * Store to store navigation: both ends are picked from the store list, which returns the chosen
 * store id as its result code. StarterActivity 1 (the store detail) brings the destination store.
 */
public class StoreNavigationActivity extends SyBaseActivity {

	/**
	 * 0 marks an unset end: navigation then shows the missing field toast, and showStore shows the
	 * select prompt.
	 */
	private int from_id = 0;
	private int to_id = 0;

	private static final int FROM = 0, TO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReturnActivity(AvmActivity.class);
		setContentView(R.layout.navigation_to_service);

		// A missing extra reads as -1, so only the store detail sets the destination and makes
		// back return there.
		if (getIntent().getIntExtra("StarterActivity", -1) == 1) {
			to_id = getIntent().getIntExtra("SelectedStoreId", 0);
			setReturnActivity(AvmStoreDetailActivity.class);
		}
		showStores();
	}

	public void navigateButtonClicked(View v) {
		if (from_id == 0 || to_id == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.missing_field), Toast.LENGTH_LONG).show();
		} else {
			Intent storeNavigate = new Intent(getApplicationContext(), ShortestPathActivity.class);
			// With 8, ShortestPathActivity asks for an endstore route and returns here.
			storeNavigate.putExtra("StarterActivity", 8);
			storeNavigate.putExtra("StartStoreId", from_id);
			storeNavigate.putExtra("EndStoreId", to_id);
			startActivity(storeNavigate);
		}
	}

	public void fromWhereClicked(View v) {
		pickStore(FROM);
	}

	public void toWhereClicked(View v) {
		pickStore(TO);
	}

	public void switchButtonClicked(View v) {
		// Swapping keeps an unset end: from 5 and to 0 become from 0 and to 5, and the from button
		// shows the prompt.
		int id = from_id;
		from_id = to_id;
		to_id = id;
		showStores();
	}

	private void pickStore(int requestCode) {
		Intent storeList = new Intent(getApplicationContext(), AvmStoreListActivity.class);
		// Mall 1, the same mall id ShortestPathActivity routes in.
		storeList.putExtra("SelectedAvmId", 1);
		storeList.putExtra("StarterActivity", 8);
		storeList.putExtra("Title", getString(R.string.choose_store_for_navigation));
		startActivityForResult(storeList, requestCode);
	}

	private void showStores() {
		showStore((Button) findViewById(R.id.fromWhere), from_id);
		showStore((Button) findViewById(R.id.toWhere), to_id);
	}

	private void showStore(Button button, int store_id) {
		if (store_id != 0) {
			button.setText(AvmStoreItem.getOne(store_id).name);
		} else {
			button.setText(getString(R.string.select_store));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The store list returns the chosen id as the result code; 0 means nothing was chosen.
		if (resultCode != 0) {
			// The request code is FROM or TO, as passed in pickStore.
			if (requestCode == FROM) {
				from_id = resultCode;
			} else if (requestCode == TO) {
				to_id = resultCode;
			}
			showStores();
		}
	}
}
