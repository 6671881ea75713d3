/*
 * Lists the current user's private campaigns from the local database and opens either the gift
 * screen or the detail screen for a tapped one. The list is rebuilt in every onStart, so changes
 * saved by the other screens, such as a won gift, appear on return. The first tap on an unread
 * campaign marks it read locally and reports this to the server without waiting for or using the
 * answer.
 */
package com.telmetra.cevahir.loyalty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.telmetra.cevahir.R;
import com.telmetra.cevahir.adapter.LoyaltyFirsatArrayAdapter;
import com.telmetra.cevahir.base.SyBaseListActivity;
import com.telmetra.cevahir.model.loyalty.PrivateCampaign;
import com.telmetra.cevahir.model.loyalty.User;
import com.telmetra.cevahir.thirdparty.http.AsyncHttpResponseHandler;
import com.telmetra.cevahir.workers.SyHttpClient;

import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LoyaltyFirsatListActivity extends SyBaseListActivity {
	
	private List<PrivateCampaign> campaignList;
	private LoyaltyFirsatArrayAdapter adapter;
	private User user;
	private PrivateCampaign selectedCampaign;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
        setContentView(R.layout.image_and_text_list);
        setReturnActivity(LoyaltyMainActivity.class);
	}
	
	@Override
	protected void onStart() {
		// Builds user, campaignList and adapter. It must run before notifyDataSetChanged because
		// onCreate creates no adapter.
		retrieveFromDatabase();
		adapter.notifyDataSetChanged();
		super.onStart();
	}
    
	@Override
	protected  void onListItemClick(ListView l, View v, int position, long id) {
		selectedCampaign = campaignList.get(position);
		
		// Only the first open of a campaign is reported; later taps find isread already true.
		if ( !selectedCampaign.isread ) {
			selectedCampaign.isread = true;
			selectedCampaign.save();
			
			callFirsatReaded();
		}

		// Campaigns with QR enabled whose gift is taken or won go to the gift screen. All others,
		// including QR campaigns not yet won, go to the detail screen.
		if ( selectedCampaign.qr_code_enabled && (selectedCampaign.qr_gift_taken || selectedCampaign.qr_gift_won ) ) {
			Intent intent = new Intent(getApplicationContext(), LoyaltyQrGiftActivity.class);
			intent.putExtra("SelectedItemId", selectedCampaign.privatecampaignid);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getApplicationContext(), LoyaltyFirsatDetailActivity.class);
			intent.putExtra("SelectedItemId", selectedCampaign.privatecampaignid);
			startActivity(intent);
		}
	}
	
	//-----------------------------------------------------------------------------------
	private void callFirsatReaded() {
		JSONObject postJson = new JSONObject();
		JSONObject readJson = new JSONObject();
		JSONObject userJson = new JSONObject();
		
		StringEntity entity = null;

		try {
			
			// The server gets
			// {"user":{"read":{"itemtype":"PrivateCampaign","itemid":id},"userid":...}}.
			readJson.put("itemtype", "PrivateCampaign");
			readJson.put("itemid", selectedCampaign.privatecampaignid);
			
			userJson.put("read", readJson);
			
			// user is set by retrieveFromDatabase, which onStart runs before any tap can arrive.
			if ( user.userType.equalsIgnoreCase("cms") ) {
				userJson.put("userid", user.cmsID);
			} else {
				userJson.put("userid", user.facebookID);
			}
			
			postJson.put("user", userJson);
			
			entity = new StringEntity(postJson.toString());
			
		}catch (Exception ex) {
			
		}
		
		// Both outcomes are ignored, so a failed report is not retried.
		SyHttpClient.post(getApplicationContext(), "/loyalty/read", entity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				//dummy onSuccess just read
			}
			
			@Override
			public void onFailure(Throwable e, String response) {
				//dummy onFailure to read
			}
		});
	}
	
	private void retrieveFromDatabase() {
		user = User.getUser();
		campaignList = PrivateCampaign.getAll(user);
		adapter = new LoyaltyFirsatArrayAdapter(this, campaignList);
		setListAdapter(adapter);
	}
}
