/*
 * Registers an e-mail account. saveTapped checks the form, fills the shared user object and posts
 * it as JSON. onResponse then either shows the server's message or opens the hub as a fresh task.
 * A subclass can override getPath and onResponse to reuse the whole form and request for another
 * endpoint, and user is protected so it can be replaced.
 */
package com.telmetra.cevahir.loyalty;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.telmetra.cevahir.AvmActivity;
import com.telmetra.cevahir.R;
import com.telmetra.cevahir.base.SyBaseActivity;
import com.telmetra.cevahir.model.loyalty.User;
import com.telmetra.cevahir.support.SyToaster;
import com.telmetra.cevahir.thirdparty.http.AsyncHttpResponseHandler;
import com.telmetra.cevahir.workers.SyHttpClient;
import com.telmetra.cevahir.workers.UserJsonParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Creates an e-mail account. The form is checked as the sign-in form is; an account the server
 * creates is stored as the signed-in user, with what the server sent for it, and the hub opens.
 */
public class CmsRegisterActivity extends SyBaseActivity {

	/**
	 * A subclass may replace it after this onCreate; its cmsID is sent as userid.
	 */
	protected User user;
	/**
	 * Shown by sendUser and dismissed on either answer, and again in onStop.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReturnActivity(CmsLoginActivity.class);
		setContentView(R.layout.loyalty_cms_register);
		user = new User();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Null until the first send.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void saveTapped(View v) {
		String mail = getField(R.id.login_mail);
		String pass = getField(R.id.login_pass);

		// The checks run in order: blank mail or password first, then a weak password, then no
		// network. Only a form that passes all three is sent.
		if (!SimpleValidator.isFieldFilled(mail) || !SimpleValidator.isFieldFilled(pass)) {
			SyToaster.showLong(this, getString(R.string.L_BLANK_FIELDS) + "\n" + "-" + getString(R.string.L_EMAIL_LOGIN) + "\n" + "-"
					+ getString(R.string.L_PASSWORD_LOGIN) + "\n");
		} else if (!SimpleValidator.isPassOk(pass)) {
			SyToaster.showLong(this, getString(R.string.L_PASSWORD_4_LENGTH));
		} else if (!isOnline()) {
			callNoInternetCondition();
		} else {
			user.name = getField(R.id.register_name);
			user.surname = getField(R.id.register_surname);
			user.mail = mail;
			user.cmsPassword = pass;
			user.birthday = getField(R.id.register_birthday);
			int gender = ((RadioGroup) findViewById(R.id.register_gender)).getCheckedRadioButtonId();
			// Gender is "female", "male", or an empty string when no radio button is checked.
			user.gender = gender == R.id.gender_female ? "female" : gender == R.id.gender_male ? "male" : "";
			sendUser();
		}
	}

	private void sendUser() {
		// Indeterminate and not cancelable, so the user waits for the answer.
		progressDialog = ProgressDialog.show(this, null, getText(R.string.progress), true, false);
		SharedPreferences prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
		JSONObject postJson = new JSONObject();
		JSONObject userJson = new JSONObject();
		StringEntity entity = null;
		try {
			userJson.put("userid", user.cmsID);
			userJson.put("name", user.name);
			userJson.put("surname", user.surname);
			userJson.put("mail", user.mail);
			userJson.put("pass", user.cmsPassword);
			userJson.put("birthday", user.birthday);
			userJson.put("gender", user.gender);
			userJson.put("device", "Android");
			// An empty pushkey is sent when no DeviceToken has been stored.
			userJson.put("pushkey", prefs.getString("DeviceToken", ""));
			// Any device language other than Turkish is sent as "eng"; for example, a "de" locale
			// gives "eng".
			postJson.put("language", getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("tr") ? "tr" : "eng");
			// DeviceType defaults to 1 and is sent as a string, for example "1".
			postJson.put("devicetype", Integer.toString(prefs.getInt("DeviceType", 1)));
			postJson.put("user", userJson);
			entity = new StringEntity(postJson.toString(), "UTF-8");
		} catch (Exception e) {
		}

		// Both callbacks dismiss the dialog first, so neither a failure nor a refusal leaves it
		// showing.
		SyHttpClient.post(getApplicationContext(), getPath(), entity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				onResponse(response);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				progressDialog.dismiss();
				callSomethingGoWrong();
			}
		});
	}

	protected String getPath() {
		return "/loyalty/register";
	}

	protected void onResponse(String response) {
		Pair<User, String> pair = new UserJsonParser().parseCmsUserCreateResponse(response, user);
		// A null user means the server refused, and second then carries the text to show.
		if (pair.first == null) {
			SyToaster.showLong(this, pair.second);
		} else {
			Intent intent = new Intent(getApplicationContext(), AvmActivity.class);
			intent.putExtra("SelectedAvmId", 1);
			// NEW_TASK with CLEAR_TASK empties the back stack, so back from the hub does not
			// return to this form.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}

	protected String getField(int id) {
		// Reads the field exactly as typed, without trimming.
		return ((EditText) findViewById(id)).getText().toString();
	}
}
