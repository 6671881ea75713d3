/*
 * Email login screen for the loyalty programme. loginTapped reads both fields, hides the keyboard
 * and validates them, then login POSTs a JSON body to /loyalty/loginwithmail behind a
 * non-cancelable progress dialog. UserJsonParser turns the answer into a user and a message. A
 * null user shows the message; otherwise AvmActivity opens as a fresh task. isCancelledConnection
 * is cleared in onStart and set in onStop, so answers arriving while the screen is stopped are
 * dropped.
 */
package com.telmetra.cevahir.loyalty;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telmetra.cevahir.AvmActivity;
import com.telmetra.cevahir.MainActivity;
import com.telmetra.cevahir.R;
import com.telmetra.cevahir.base.SyBaseActivity;
import com.telmetra.cevahir.model.loyalty.User;
import com.telmetra.cevahir.support.SyToaster;
import com.telmetra.cevahir.thirdparty.http.AsyncHttpResponseHandler;
import com.telmetra.cevahir.workers.SyHttpClient;
import com.telmetra.cevahir.workers.UserJsonParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class CmsLoginActivity extends SyBaseActivity{

	private EditText mailText;
	private EditText passwordText;
	/**
	 * Captured at tap time; passValue is also passed to the parser when the answer arrives.
	 */
	private String mailValue;
	private String passValue;
	
	/**
	 * Created for each login attempt and dismissed by either callback or by onStop.
	 */
	private ProgressDialog progressDialog;
	private boolean isCancelledConnection;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate so the progress feature exists before any content is
		// set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		setReturnActivity(MainActivity.class);

		setContentView(R.layout.loyalty_cms_login);

		this.isCancelledConnection = false;

		mailText = (EditText) findViewById(R.id.login_mail);
		passwordText = (EditText) findViewById(R.id.login_pass);
		
		stopSpinner();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		
		// Re-enables callback handling when the screen becomes visible again, so a login sent
		// after returning is processed.
		this.isCancelledConnection = false;
	}
	
	@Override
	public void onStop(){
		super.onStop();

		this.isCancelledConnection = true;
		
		stopSpinner();
		
		// Dismissing here keeps the dialog from outliving the visible window while the request is
		// still running.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		
	}
	
	public void loginTapped(View v){
		
		mailValue = mailText.getText().toString();
		passValue = passwordText.getText().toString();
		hideSoftKeyboard();
		
		// Short-circuit evaluation means the password rule is checked only when both fields are
		// filled, so at most one warning toast appears.
		if(isFieldsOk() && isPassOk()){
			login();
		}
	}

	protected void login() {
		if(isOnline()){
			
			// Arguments: no title, indeterminate, not cancelable, so Back cannot close the dialog
			// during the request.
			progressDialog = ProgressDialog.show(CmsLoginActivity.this, null,
					getText(R.string.login_progress), true, false);
			
			SharedPreferences prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
			
			JSONObject postJson = new JSONObject();
			// Body shape: {"language", "devicetype", "user": {"mail", "pass", "device",
			// "pushkey"}}.
			JSONObject userJson = new JSONObject();
			
			StringEntity entity = null;
			
			try {
				userJson.put("mail", mailValue);
				userJson.put("pass", passValue);
				userJson.put("device", "Android");
				// Falls back to an empty string when no DeviceToken has been stored.
				userJson.put("pushkey", prefs.getString("DeviceToken", ""));
				
				// Only a Turkish locale sends "tr"; any other, e.g. "de", sends "eng".
				if(getApplicationContext().getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("tr")){
					postJson.put("language", "tr");
				}
				else{
					postJson.put("language", "eng");
				}
				
				postJson.put("devicetype", Integer.toString(prefs.getInt("DeviceType", 1)));
				postJson.put("user", userJson);
				
				entity = new StringEntity(postJson.toString());
			} 
			catch (Exception e) { }
			SyHttpClient.post(getApplicationContext(), "/loyalty/loginwithmail", entity, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String response) {
					if(!isCancelledConnection){
				    	
				    	if(progressDialog != null){
				    		progressDialog.dismiss();
						}
						stopSpinner();
						
						UserJsonParser userJsonParser = new UserJsonParser();
						Pair<User, String> pair = userJsonParser.parseCmsUserLoginResponse(response, passValue);
						
						// With no user, the second element carries the message to show.
						if(pair.first == null){
							SyToaster.showLong(CmsLoginActivity.this, pair.second);
						}
						else{
							openAvmPage();
						}
					}
				}

				@Override
				public void onFailure(Throwable e, String response) {
					if(!isCancelledConnection){
						if(progressDialog != null){
				    		progressDialog.dismiss();
						}
						stopSpinner();
						// Network or server failures show only the generic error toast; the fields
						// keep their values for another try.
						callSomethingGoWrong();
					}
				}
			});
			
		}
		else{
			callNoInternetCondition();
			stopSpinner();
		}
	}
	
	private void openAvmPage(){
		final Intent intent = new Intent(getApplicationContext(), AvmActivity.class);
		intent.putExtra("SelectedAvmId", 1);
		// NEW_TASK with CLEAR_TASK removes the login screen and everything under it, so Back from
		// the AVM page does not return here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	
	private void hideSoftKeyboard(){

		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both fields are cleared because either one may hold focus when the button is tapped.
		imm.hideSoftInputFromWindow(mailText.getWindowToken(), 0); 
		imm.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);

	}
	
	private boolean isFieldsOk(){
		if(!SimpleValidator.isFieldFilled(mailValue) || !SimpleValidator.isFieldFilled(passValue)){

			// The warning lists both fields even when only one is empty.
			String warningText = getString(R.string.L_BLANK_FIELDS) + "\n" + 
					"-" + getString(R.string.L_EMAIL_LOGIN) + "\n" +
					"-" + getString(R.string.L_PASSWORD_LOGIN) + "\n";
			
			SyToaster.showLong(CmsLoginActivity.this, warningText);
			return false;
		}
		return true;
	}
	
	private boolean isPassOk(){
		if(!SimpleValidator.isPassOk(passValue)){
			SyToaster.showLong(CmsLoginActivity.this, getString(R.string.L_PASSWORD_4_LENGTH));
			return false;
		}
		return true;
	}
	
	public void registerTapped(View v){

		// Registration opens on top, so Back returns to this login screen.
		final Intent intent = new Intent(getApplicationContext(), CmsRegisterActivity.class);
		startActivity(intent);
	}
}
