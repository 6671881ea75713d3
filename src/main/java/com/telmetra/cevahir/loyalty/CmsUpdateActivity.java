/*
 * Reuses the registration form to edit the stored user. onCreate fills the fields from
 * User.getUser(), and the inherited saveTapped posts them to the update path. A success shows a
 * confirmation and closes the screen; a refusal shows the server's message.
 */
package com.telmetra.cevahir.loyalty;

import android.os.Bundle;
import android.util.Pair;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.telmetra.cevahir.R;
import com.telmetra.cevahir.model.loyalty.User;
import com.telmetra.cevahir.support.SyToaster;
import com.telmetra.cevahir.workers.UserJsonParser;

/**
 * Edits the signed-in e-mail user's profile with the account form; the changes are stored once the
 * server has taken them.
 */
public class CmsUpdateActivity extends CmsRegisterActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReturnActivity(LoyaltyMainActivity.class);
		// Replaces the blank user that the parent's onCreate set, so the post carries this user's
		// cmsID as userid.
		user = User.getUser();
		setField(R.id.register_name, user.name);
		setField(R.id.register_surname, user.surname);
		setField(R.id.login_mail, user.mail);
		setField(R.id.login_pass, user.cmsPassword);
		setField(R.id.register_birthday, user.birthday);
		// Any other gender value leaves the radio group as the layout sets it.
		if ("female".equals(user.gender)) {
			((RadioGroup) findViewById(R.id.register_gender)).check(R.id.gender_female);
		} else if ("male".equals(user.gender)) {
			((RadioGroup) findViewById(R.id.register_gender)).check(R.id.gender_male);
		}
	}

	private void setField(int id, String value) {
		((EditText) findViewById(id)).setText(value);
	}

	@Override
	protected String getPath() {
		return "/loyalty/update";
	}

	@Override
	protected void onResponse(String response) {
		// The parser is given the edited user; on success this screen finishes instead of opening
		// the hub.
		Pair<User, String> pair = new UserJsonParser().parseCmsUserUpdateResponse(response, user);
		if (pair.first == null) {
			SyToaster.showLong(this, pair.second);
		} else {
			SyToaster.showLong(this, getString(R.string.L_UPDATE_SUCCESS));
			finish();
		}
	}
}
