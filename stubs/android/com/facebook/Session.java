/*
 * Stand-in for the Facebook SDK's session (a sign-in service, not rebuilt). It signs nobody in by
 * itself: opening for read only waits, as for the Facebook login screen, until signIn is called.
 * signIn is no app path: it is a test's own call that plays the user signing in with Facebook, after
 * which the app's callbacks run as they would after a real sign-in. As a real sign-in does, it keeps
 * the token and profile in the app's preferences, so a session built later finds them and starts
 * in CREATED_TOKEN_LOADED; closeAndClearTokenInformation clears them. Posts made through Request
 * are kept in getFeed().
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static final String TOKEN_KEY = "com.facebook.Session.token";
	private static final String PROFILE_KEY = "com.facebook.Session.profile";
	private static final String CACHE = "com.facebook.Session";
	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<Bundle> feed = new ArrayList<Bundle>();
	private final SharedPreferences cache;
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private JSONObject profile;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	public Session(Context context) {
		cache = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
		if (cache.contains(TOKEN_KEY)) {
			loadToken(cache.getString(TOKEN_KEY, null), cache.getString(PROFILE_KEY, null));
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = activeSession;
		if (session == null || session.isClosed()) {
			session = new Session(activity);
			setActiveSession(session);
		}
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && session.accessToken != null) {
			bundle.putString(TOKEN_KEY, session.accessToken);
			bundle.putString(PROFILE_KEY, session.profile.toString());
		}
	}

	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
		if (!bundle.containsKey(TOKEN_KEY)) {
			return null;
		}
		Session session = new Session(context);
		session.addCallback(callback);
		return session.loadToken(bundle.getString(TOKEN_KEY), bundle.getString(PROFILE_KEY)) ? session : null;
	}

	/** Takes a token kept earlier, in the preferences or in saved state; false if it can't be read. */
	private boolean loadToken(String token, String profileText) {
		try {
			profile = new JSONObject(profileText);
		} catch (JSONException e) {
			return false;
		}
		accessToken = token;
		state = SessionState.CREATED_TOKEN_LOADED;
		return true;
	}

	/** A cached token opens at once; otherwise the session waits for the user to sign in. */
	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		if (state == SessionState.CREATED_TOKEN_LOADED || isOpened()) {
			changeState(SessionState.OPENED);
		} else {
			state = SessionState.OPENING;
		}
	}

	/** A test's own call: the user signs in with Facebook and grants the app this token. */
	public void signIn(String accessToken, JSONObject profile) {
		this.accessToken = accessToken;
		this.profile = profile;
		cache.edit().putString(TOKEN_KEY, accessToken).putString(PROFILE_KEY, profile.toString()).commit();
		changeState(SessionState.OPENED);
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		profile = null;
		cache.edit().clear().commit();
		changeState(SessionState.CLOSED);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<Bundle> getFeed() {
		return feed;
	}

	JSONObject getProfile() {
		return profile;
	}

	private void changeState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}
}
