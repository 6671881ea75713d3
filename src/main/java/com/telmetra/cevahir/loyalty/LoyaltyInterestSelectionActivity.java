/*
 * Shows the user's private interests as a tappable list loaded from local storage, lets each tap
 * flip and save one item's selection, and posts the whole selection set to "/loyalty/interests".
 * piList is one list object shared by the adapter, the click handler and the upload, so changes
 * made in place appear after notifyDataSetChanged. Taps set isChangeHappened, and the home button
 * reads it to choose between uploading first and returning straight away. Every way back goes
 * through returnPreviousActivity.
 */
package com.telmetra.cevahir.loyalty;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telmetra.cevahir.R;
import com.telmetra.cevahir.adapter.LoyaltyInterestArrayAdapter;
import com.telmetra.cevahir.base.SyBaseListActivity;
import com.telmetra.cevahir.model.loyalty.PrivateInterest;
import com.telmetra.cevahir.model.loyalty.PrivateMessage;
import com.telmetra.cevahir.model.loyalty.User;
import com.telmetra.cevahir.support.SyToaster;
import com.telmetra.cevahir.thirdparty.http.AsyncHttpResponseHandler;
import com.telmetra.cevahir.workers.SyHttpClient;
import com.telmetra.cevahir.workers.UserJsonParser;

import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loyalty uygulamasının ilgi alanlarına ait listeyi gösteren aktivite. Liste verileri veri tabanından çekilir.
 */
public class LoyaltyInterestSelectionActivity extends SyBaseListActivity {

	/**
	 * Built once in retrieveFromDatabase on piList and refreshed after every toggle.
	 */
	private LoyaltyInterestArrayAdapter adapter;
	/**
	 * Loaded with the list; its userType decides whether cmsID or facebookID is sent as userid.
	 */
	private User user;
    /**
     * The same list object the adapter displays, so a click position indexes it directly and edits
     * here show after a refresh.
     */
    List<PrivateInterest> piList;
	PrivateMessage selectedInterest;

	/**
	 * Bekleme diyalogu
	 */
	public ProgressDialog progressDialog;

	/**
	 * Listede seçilen ilgi alanı değiştiğinde true değeri alır.
	 */
	private boolean isChangeHappened;

	/**
	 * Clears the change flag, sets the heading and LoyaltyMainActivity as the return target, then
	 * loads the list, so the adapter exists before any click or menu callback.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyalty_text_list);

		isChangeHappened = false;

		TextView salut = (TextView) findViewById(R.id.salutTextView);
		salut.setText(R.string.L_INTEREST_SELECTION);

		setReturnActivity(LoyaltyMainActivity.class);

		retrieveFromDatabase();
	}

	/**
	 * Redraws the list on each start so selections saved earlier are shown with their current
	 * state.
	 */
	@Override
	protected void onStart() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		super.onStart();
	}

	/**
	 * Closes a progress dialog left open by an upload that has not answered yet, so it is not left
	 * attached to a stopped activity.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Kimlik doğrulaması yapıldıktan sonra veritabanından ilgi alanı listesi çekilir.
	 */
	private void retrieveFromDatabase() {

		user = User.getUser();
		piList = PrivateInterest.getAll(user);

		//listeyi adaptere yerleştir
		adapter = new LoyaltyInterestArrayAdapter(this, piList);
		setListAdapter(adapter);
	}

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter wraps piList itself, so the list position maps to the same element.
		PrivateInterest piTapped = piList.get(position);
		// A tap on a selected item deselects it and the other way round; save writes it locally at
		// once, so the choice is kept even if it is never uploaded.
		piTapped.isselected = !piTapped.isselected;

		piTapped.save();
	    adapter.notifyDataSetChanged();

		// Records unsent changes so the home button uploads before leaving.
		isChangeHappened = true;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 99 is the save action that onOptionsItemSelected maps to the upload.
        menu.add(0, 99, 0, R.string.L_SAVE).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOpt = true;

		// Id 99 always uploads; home uploads only after at least one toggle and otherwise
		// navigates back at once; any other id goes to the base class, whose result is returned.
		switch (item.getItemId()) {
          case 99:
              sendInterestToCMS();
              break;

          default:
          	  onOpt = super.onOptionsItemSelected(item);
	          break;

            case android.R.id.home:
              if (!isChangeHappened) {
                returnPreviousActivity();
              } else {
                sendInterestToCMS();
              }

            break;
		}

        return onOpt;
	}

    /**
     * İlgi alanlarının CMS e gönderme işlemi
     */
    private void sendInterestToCMS() {
        // Offline, nothing is sent and the screen returns; the toggles stay saved locally.
        if (isOnline()) {

            // Indeterminate and not cancelable, so the user waits until a callback or onStop
            // closes it.
            progressDialog = ProgressDialog.show(this, null, getText(R.string.progress), true, false);

            JSONObject postJson = new JSONObject();
            JSONObject userJson = new JSONObject();

            JSONArray interests = new JSONArray();

            StringEntity entity = null;
            try {
                // Every interest is sent, selected or not, so the server gets the full state
                // rather than only the changes; interests 3 on and 7 off give
                // [{"id":3,"isselected":true},{"id":7,"isselected":false}].
                for (PrivateInterest pi : piList) {
                    JSONObject interest = new JSONObject();
                    interest.put("id", pi.privateinterestid);
                    interest.put("isselected", pi.isselected.booleanValue());

                    interests.put(interest);
                }

                userJson.put("interests", interests);

                // A userType of "cms", in any letter case, sends cmsID; every other type sends
                // facebookID.
                if (user.userType.equalsIgnoreCase("cms")) {
                    userJson.put("userid", user.cmsID);
                } else {
                    userJson.put("userid", user.facebookID);
                }

                // The body becomes {"user":{"interests":[...],"userid":...}}.
                postJson.put("user", userJson);

                entity = new StringEntity(postJson.toString());
            } catch (Exception e) {

            }

            SyHttpClient.post(getApplicationContext(), "/loyalty/interests", entity, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    UserJsonParser userJsonParser = new UserJsonParser();

                    // The parsed flag only chooses the success or failure toast; both outcomes
                    // then navigate back.
                    Boolean isOK = userJsonParser.parseInterestUpdateResponse(response);
                    if (!isOK) {
                        SyToaster.showLong(LoyaltyInterestSelectionActivity.this, getString(R.string.L_UPDATE_FAILURE));
                    } else {
                        SyToaster.showLong(LoyaltyInterestSelectionActivity.this, getString(R.string.L_UPDATE_SUCCESS));
                    }

                    returnPreviousActivity();
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    stopSpinner();

                    SyToaster.showLong(LoyaltyInterestSelectionActivity.this, getString(R.string.L_UPDATE_FAILURE));

                    returnPreviousActivity();
                    finish();
                }
            });

        } else {
            callNoInternetCondition();

            // CMS haberleşmesi başarılı olmamıştır.
            returnPreviousActivity();
            finish();

            stopSpinner();
        }
    }

	/**
	 * Aktiviteden önceki aktiviteye dönmeyi sağlayan method
	 */
	private void returnPreviousActivity() {
		// With single top and clear top, an existing instance of the return activity is brought
		// forward and the activities above it are removed, instead of stacking a new copy.
		Intent intent = new Intent(this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
