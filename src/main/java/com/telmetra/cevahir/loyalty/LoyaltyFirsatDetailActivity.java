/*
 * Shows one private campaign, chosen by the "SelectedItemId" extra from the current user's
 * campaigns, with its small image, title, explanation and start–end times. The QR flow runs from a
 * hint dialog to a barcode scan, then through onActivityResult and parseQrResult to a server call.
 * That call's answer either records a won gift and opens the gift screen, or reports that the gift
 * was already taken. The share button opens a context menu that passes the campaign text to mail,
 * Facebook or Twitter helpers. Each step after onCreate reads the campaign stored in pc.
 */
package com.telmetra.cevahir.loyalty;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.androidquery.AQuery;
import com.telmetra.cevahir.FullScreenImageActivity;
import com.telmetra.cevahir.R;
import com.telmetra.cevahir.base.SyBaseActivity;
import com.telmetra.cevahir.model.loyalty.PrivateCampaign;
import com.telmetra.cevahir.model.loyalty.User;
import com.telmetra.cevahir.social.FacebookShare;
import com.telmetra.cevahir.social.TwitterShare;
import com.telmetra.cevahir.support.SyToaster;
import com.telmetra.cevahir.thirdparty.http.AsyncHttpResponseHandler;
import com.telmetra.cevahir.workers.SyHttpClient;
import com.telmetra.cevahir.workers.UserJsonParser;

import jim.h.common.android.zxinglib.integrator.IntentIntegrator;
import jim.h.common.android.zxinglib.integrator.IntentResult;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LoyaltyFirsatDetailActivity extends SyBaseActivity{
	/**
	 * The id that onShareTapped writes onto the share button and that onCreateContextMenu checks
	 * to know the menu is for sharing.
	 */
	private static final int SHARE_DIALOG = 1;
	
	private int selected_item_id;
	public ProgressDialog progressDialog;
	private PrivateCampaign pc;
	
	private FacebookShare shareOnFacebook;
	private TwitterShare shareOnTwitter;
	private AQuery aq;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		super.onCreate(savedInstanceState);
		
		setReturnActivity(LoyaltyFirsatListActivity.class);
		setContentView(R.layout.loyalty_firsat_detay);
		
		// The caller must supply extras; getInt gives 0 when the key is absent.
		selected_item_id = getIntent().getExtras().getInt("SelectedItemId");
		
		//sync operation
		User user = User.getUser();

		// Linear search by id. The id must belong to one of the user's campaigns, because the rest
		// of the activity reads pc.
		for (PrivateCampaign pcmpgn : user.privatecampaigns()) {
			if ( selected_item_id == pcmpgn.privatecampaignid ) {
				pc = pcmpgn;
				break;
			}
		}
		
		Button share = (Button)findViewById(R.id.shareButton);
		registerForContextMenu(share);
		
		aq = new AQuery(this);
		
		// The image is fetched only for a non-empty path, which is appended to the panel host. The
		// two true flags let AQuery cache it in memory and on file.
		if ( pc.small_image != null && pc.small_image.length() >0 ) {
			String url = new String("http://panel.example"+pc.small_image);
			aq.id(R.id.detailLogoImageView).progress(R.id.detailLogoProgress).image(url, true, true);
		}
		
		aq.id(R.id.titleTextView).text(pc.title);
		aq.id(R.id.explanationTextView).text(pc.explanation);
		
		// Shown as the start time, " - ", then the end time.
		String deadline = new StringBuilder()
        .append(pc.start_time)
        .append(" - ")
        .append(pc.end_time).toString();
		aq.id(R.id.deadlineTextView).text(deadline);
		
		// Runs after pc is set because it reads qr_code_enabled.
		disableButtons();
	}
	
	public void onKarekodTapped(View v) {
		// Scanning is refused offline, since a match must be confirmed by the server.
		if ( isOnline() ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.L_QR_READY))
		       .setMessage(pc.qr_code_hint)
		       .setCancelable(true)
		       .setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // The scan result comes back to onActivityResult with
		        	   // IntentIntegrator.REQUEST_CODE. The layout ids make the scanner use this
		        	   // app's barcode_scanner screen.
		        	   IntentIntegrator.initiateScan(LoyaltyFirsatDetailActivity.this, R.layout.barcode_scanner,
		        	     		R.id.viewfinder_view, R.id.preview_view, true);
		        	
		           }
		       });

			AlertDialog alert = builder.create();
	        alert.show();
		} else {
			callNoInternetCondition();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		
		// Only the share button, whose id onShareTapped replaced, gets this menu.
		if ( v.getId() == SHARE_DIALOG) {
			menu.setHeaderTitle(R.string.share);
			inflater.inflate(R.menu.share_selection, menu);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean returnValue;

		if ( !isOnline() ) {
			callNoInternetCondition();
		}
		
		switch(item.getItemId()) {
		case R.id.mail:
			shareViaMail();
			returnValue = true;
			break;
		case R.id.facebook:
			shareViaFacebook();
			returnValue = true;
			break;
		case R.id.twitter:
			shareViaTwitter();
			returnValue = true;
			break;
		default:
			returnValue = super.onContextItemSelected(item);
			break;
		}
		
		return returnValue;
	}
	
	private void shareViaFacebook() {
		// The description is the explanation, a newline, then "start - end". The picture uses the
		// big image path on the panel host.
		String descString = new StringBuilder().append(pc.explanation).append("\n").append(pc.start_time)
        .append(" - ").append(pc.end_time).toString();
		String imageString = "http://panel.example"+pc.big_image;
		
		shareViaFacebook(pc.title, getString(R.string.app_name), "http://www.mall.example", descString, imageString);
	}

	private void shareViaTwitter() {
		shareViaTwitter(pc.title);
	}

	private void shareViaMail() {
		
		String mailSubject = pc.title;
		String mailBody = new StringBuilder()
        .append(pc.explanation)
        .append("\n\n ")
        .append(pc.start_time)
        .append(" - ")
        .append(pc.end_time)
        .append(" \n\n").toString();
		
		shareViaMail(mailSubject, mailBody);
	}
	
	protected void shareViaMail(String mailSubject, String mailBody) {
		Intent msg= new Intent(Intent.ACTION_SEND);
	
		// The rfc822 type makes the chooser offer mail clients rather than every app that accepts
		// text.
		msg.setType("message/rfc822");
		
		String mailSignature = getString(R.string.sentByAndroidApp);

		msg.putExtra(Intent.EXTRA_EMAIL, new String[] { }); //no recipient address is given
		msg.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
		msg.putExtra(Intent.EXTRA_TEXT, mailBody+mailSignature); //the "sent by android app" signature is appended
        
        startActivity(Intent.createChooser(msg, getString(R.string.sendMail)));
	}
	
	protected void shareViaFacebook(String title, String avm_name, String avm_web, String descString, String imageString) {
		
		// Created lazily and reused for later shares.
		if ( shareOnFacebook == null )
			shareOnFacebook = new FacebookShare(this);

		Bundle params = new Bundle();
		params.putString("name", title);
		params.putString("caption", title);
		params.putString("link", avm_web);
		params.putString("description", descString);
		params.putString("picture", imageString);

		try {
			// The actions entry is a JSON object {"name": avm_name, "link": avm_web}. If building
			// it throws, the stack trace is printed and the post goes out without actions.
			params.putString("actions", new JSONStringer()
			.object().key("name").value(avm_name)
			.key("link").value(avm_web).endObject()
			.toString()) ;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A false return shows the share_connect toast instead.
		if (!shareOnFacebook.startShare(params)) {
			SyToaster.showLong(this, getString(R.string.share_connect));
		}
	}
	
	protected void shareViaTwitter(String title) {
		if (shareOnTwitter == null)
			shareOnTwitter = new TwitterShare(this);
		
		String twitMsg = title;
		
		// Titles over 120 characters are cut to 120 and given "...". A 130-character title becomes
		// 123 characters before the hashtag prefix and two trailing spaces are added; a title of
		// exactly 120 is left whole.
		if ( twitMsg.length() > 120 ) {
			twitMsg = twitMsg.substring(0, 120);
			twitMsg = new StringBuilder().append(twitMsg).append("...").toString();
		}
		String twitToPost = new StringBuilder().append("#SampleMall ").append(twitMsg).append("  ").toString();
		
		shareOnTwitter.startShare(twitToPost);
	}
	
	public void onShareTapped(View v) {
		// Reassigning the id makes the check in onCreateContextMenu pass; the button keeps this id
		// afterwards.
		v.setId(SHARE_DIALOG); // Just give non-zero something
		openContextMenu(v);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	 	
		switch (requestCode){

			// Only the scanner's request is handled. A null result or null contents, as when the
			// scan is cancelled, does nothing.
			case IntentIntegrator.REQUEST_CODE: {
				IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
				if (scanResult != null) {
					String result = scanResult.getContents();
					
					if (result != null) {
						parseQrResult(result);
					}
				}
			}
		  
		}
	}
	
	private void parseQrResult(final String result) {
		// The comparison ignores case, and results of two characters or fewer always fail: "ab" is
		// rejected even when qr_code is "AB".
		if ( result.length() >2 && result.equalsIgnoreCase(pc.qr_code) ) {
			
			callQrSuccessReaded();
			
		} else {
			//failure
			callQrWrongReaded();
		}
	}
	
	private void callQrWrongReaded() {
		// A wrong code only informs the user, who can scan again from the same screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.L_QR_FAILURE))
	       .setMessage(getResources().getString(R.string.L_QR_FAILURE_EXP))
	       .setCancelable(true)
	       .setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   
	        	   //Just continue on the Activity .. Do nothing
	        	   
	           }
	       });

		AlertDialog alert = builder.create();
        alert.show();
	}
	
	private void callGiftIDgenerated() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.L_QR_SUCCESS))
	       .setMessage(pc.qr_code_success)
	       .setCancelable(true)
	       .setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   
	        	   // Opening the gift screen and finishing this one keeps Back from returning to a
	        	   // campaign whose gift is already won.
	        	   Intent intent = new Intent(getApplicationContext(), LoyaltyQrGiftActivity.class);
	        	   intent.putExtra("SelectedItemId", pc.privatecampaignid);
	   			   startActivity(intent);
	   			   LoyaltyFirsatDetailActivity.this.finish();
	        	   
	           }
	       });

		AlertDialog alert = builder.create();
        alert.show();
	}
	
	private void callAlreadyWon() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.L_QR_FAILURE))
	       .setMessage(getResources().getString(R.string.L_QR_SUCCESS_FAILURE))
	       .setCancelable(true)
	       .setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   
	        	   //Just continue on the Activity .. Do nothing
	        	   
	           }
	       });

		AlertDialog alert = builder.create();
        alert.show();
	}
	
	private void callQrSuccessReaded() {
		// Shown until the qrsuccess response arrives; both handlers dismiss it.
		progressDialog = ProgressDialog.show(this, null, getText(R.string.progress), true, false);
        
        JSONObject postJson = new JSONObject();
		StringEntity entity = null;

		Log.d(LoyaltyFirsatDetailActivity.class.toString(), pc.title);
		Log.d(LoyaltyFirsatDetailActivity.class.toString(), pc.explanation);
		
		try {
			
			// "cms" users in any letter case send cmsID as userid, others send facebookID.
			if ( pc.user.userType.equalsIgnoreCase("cms") ) {
				postJson.put("userid", pc.user.cmsID);
			} else {
				postJson.put("userid", pc.user.facebookID);
			}
			
			System.out.println(pc.privatecampaignid);
			postJson.put("privatecampaignid", pc.privatecampaignid);
			entity = new StringEntity(postJson.toString());
			
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		
		SyHttpClient.post(getApplicationContext(), "/loyalty/qrsuccess", entity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				
				if ( progressDialog != null) 
                    progressDialog.dismiss();
				
				UserJsonParser userJsonParser = new UserJsonParser();
		        String qr_gift_id = userJsonParser.parseQrSuccessResponse(response); 
		        // A gift id of "0" means the server already gave this campaign's gift to the user.
		        if (qr_gift_id.equalsIgnoreCase("0")) {
		        	callAlreadyWon();
		        } else {
		        	// Saving the won state locally lets the list screen send later taps straight
		        	// to the gift screen.
		        	pc.qr_gift_won = true;
		        	pc.qr_gift_id = qr_gift_id;
		        	pc.save();
		        	
		        	callGiftIDgenerated();
		        }
			}
			
			@Override
			public void onFailure(Throwable e, String response) {
				
				if ( progressDialog != null) 
                    progressDialog.dismiss();
				
				// A network failure leaves pc unchanged, so the user can scan again.
				callSomethingGoWrong();
			}
		});
	}
	
	protected void disableButtons() {
		if ( !pc.qr_code_enabled ) {
			// gone() removes the QR button from the layout rather than only hiding it.
			aq.id(R.id.qrButton).gone();
		}
	}
	
	public void goToFullScreenView(View v) {
		// Full-screen view opens only when a non-empty big_image exists.
		if (pc.big_image != null && pc.big_image.length() > 0)
			openBigImage(pc.big_image);
	}
	
	protected void openBigImage(String big_image) {
		Intent intent = new Intent(getApplicationContext(), FullScreenImageActivity.class);
		// The image path is relative, so it is joined to the panel host before being passed on.
		String url = "http://panel.example"+big_image;
		intent.putExtra("RequestedBigImageURL", url);
		startActivity(intent);
	}
	
}
