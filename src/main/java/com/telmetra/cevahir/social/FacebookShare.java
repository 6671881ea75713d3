package com.telmetra.cevahir.social;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.telmetra.cevahir.R;
import com.telmetra.cevahir.support.SyToaster;

/**
 * Posts to the signed-in user's Facebook feed.
 */
public class FacebookShare {
	private final Activity activity;

	public FacebookShare(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns false, and posts nothing, when no Facebook session is open; callers then ask the user
	 * to connect first.
	 */
	public boolean startShare(Bundle params) {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			return false;
		}
		new Request(session, "me/feed", params, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() != null) {
					SyToaster.show(activity, activity.getString(R.string.something_go_wrong));
				}
			}
		}).executeAsync();
		return true;
	}
}
