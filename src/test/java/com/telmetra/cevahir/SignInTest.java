/*
 * Drives the app's sign-in screens under Robolectric and checks what ends up in the local User
 * record and on ContentServer, whose account(...) text is parsed as JSON to see what the app sent.
 * signInWithMail is the shared setup: it signs in a known good account, checks that the hub is
 * started with CLEAR_TASK and follows it. Restart tests then build a fresh MainActivity on top of
 * the stored user. Facebook tests play the user with Session.signIn and the facebookProfile
 * fields. Server answers come asynchronously, so each result is awaited with waitFor before
 * asserting.
 */
package com.telmetra.cevahir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.facebook.Session;
import com.parse.ParseInstallation;
import com.telmetra.cevahir.loyalty.CmsLoginActivity;
import com.telmetra.cevahir.loyalty.CmsRegisterActivity;
import com.telmetra.cevahir.model.loyalty.PrivateCampaign;
import com.telmetra.cevahir.model.loyalty.PrivateMessage;
import com.telmetra.cevahir.model.loyalty.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import mallcms.ContentServer;

/** Signing in with e-mail or Facebook, registering, signing in again, push keys. */
public class SignInTest extends AppTestBase {

	@Test
	public void theLoginFormRefusesBlankFieldsShortAndWrongPasswords() {
		// Checks run in order: blank fields are refused first, then a short password locally, and
		// only a long enough wrong password goes to the server.
		CmsLoginActivity login = tap(startApp(), R.id.cmsLogin, CmsLoginActivity.class);
		tapText(login, "Sign in");
		// startsWith is used because the blank-fields toast may carry more text after the message.
		assertTrue(toastText().startsWith(login.getString(R.string.L_BLANK_FIELDS)));
		fill(login, R.id.login_mail, "ayse@mail.example");
		fill(login, R.id.login_pass, "abc");
		tapText(login, "Sign in");
		// "abc" has three characters, so it is refused without asking the server.
		assertEquals(login.getString(R.string.L_PASSWORD_4_LENGTH), toastText());
		fill(login, R.id.login_pass, "wrong1");
		tapText(login, "Sign in");
		// "wrong1" passes the local checks, so this toast comes from the server's answer and must
		// be awaited; no user may be stored afterwards.
		waitFor(() -> "The e-mail address or the password is wrong.".equals(toastText()));
		assertNull(User.getUser());
	}

	@Test
	public void aGoodLoginStoresTheUserWithItsRelationsAndOpensTheHub() {
		signInWithMail();
		User user = User.getUser();
		assertEquals("Ayşe", user.name);
		assertEquals("101", user.cmsID);
		// These counts are the server's relations for this account, stored together with the user
		// at sign-in.
		assertEquals(2, user.privatecampaigns().size());
		assertEquals(2, user.privatemessages().size());
		assertEquals(4, user.privateinterests().size());
		assertEquals(2, user.privatestores().size());
	}

	@Test
	public void aStoredUserIsSignedInAgainAtStart() {
		signInWithMail();
		// Deleting the messages locally shows that the restart fetches the relations again: the
		// count is back to 2 only if the server was asked.
		for (PrivateMessage message : User.getUser().privatemessages()) {
			message.delete();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(AvmActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// MainActivity finishes itself after handing over to the hub, so Back cannot return to it.
		assertTrue(main.isFinishing());
		assertEquals(2, User.getUser().privatemessages().size());
	}

	@Test
	public void aStoredUserWhosePasswordNoLongerWorksIsRemoved() {
		signInWithMail();
		User user = User.getUser();
		// Only the stored password is changed, so the sign-in at start is refused by the server as
		// if the password had been changed elsewhere.
		user.cmsPassword = "changed";
		user.save();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> User.getUser() == null);
		assertEquals("The e-mail address or the password is wrong.", toastText());
		// After the refusal nothing is started, the progress dialog is closed, and the start
		// screen still works without an account.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		tap(main, R.id.continueAvm, AvmActivity.class);
	}

	@Test
	public void offlineAStoredUserGoesToTheHubWithTheNotice() {
		signInWithMail();
		// Offline, the stored user is not checked against the server; the hub still opens, with
		// the no-connection toast.
		goOffline();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(main.getString(R.string.no_internet_connection), toastText());
		assertEquals(AvmActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registeringCreatesTheAccountAndOpensTheHub() throws Exception {
		CmsLoginActivity login = tap(startApp(), R.id.cmsLogin, CmsLoginActivity.class);
		CmsRegisterActivity register = tapText(login, "Create an account", CmsRegisterActivity.class);
		fill(register, R.id.login_mail, "ayse@mail.example");
		fill(register, R.id.login_pass, "newpass");
		tapText(register, register.getString(R.string.L_SAVE));
		// The first save uses an e-mail the server already has and is refused; the fields keep
		// their text, so only the name and e-mail are changed for the second try.
		waitFor(() -> "This e-mail address is already registered.".equals(toastText()));

		fill(register, R.id.register_name, "Can");
		fill(register, R.id.login_mail, "can@mail.example");
		tapText(register, register.getString(R.string.L_SAVE));
		waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		assertEquals(AvmActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		User user = User.getUser();
		assertEquals("Can", user.name);
		assertEquals("cms", user.userType);
		// A new account gets its campaigns at registration as well, 2 here.
		assertEquals(2, PrivateCampaign.getAll(user).size());
		assertEquals("Can", new JSONObject(ContentServer.account("can@mail.example")).getString("name"));
	}

	@Test
	public void facebookSignInLogsInToTheServerAndOpensTheHub() {
		MainActivity main = startApp();
		tapText(main, "Sign in with Facebook");
		// Plays the user finishing the Facebook login; the session's callbacks run at once, but
		// the server sign-in follows later, hence the wait.
		Session.getActiveSession().signIn("fb-token", facebookProfile());
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(AvmActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		User user = User.getUser();
		assertEquals("facebook", user.userType);
		assertEquals("Deniz", user.name);
		assertEquals(2, user.privatecampaigns().size());
		// The server account is keyed by the profile's Facebook id.
		assertTrue(ContentServer.account("fb-777") != null);
	}

	@Test
	public void aReturningFacebookUserIsSignedInAgainFromTheCachedToken() {
		MainActivity main = startApp();
		tapText(main, "Sign in with Facebook");
		Session.getActiveSession().signIn("fb-token", facebookProfile());
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		long userId = User.getUser().getId();
		// A new process has no active session.
		Session.setActiveSession(null);
		// The new Session built by the app finds the token that signIn kept in preferences and
		// opens at once, with no signIn call; the equal row id shows that the stored user is
		// reused rather than added again.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(AvmActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(userId, (long) User.getUser().getId());
		assertEquals("fb-777", User.getUser().facebookID);
	}

	@Test
	public void aPushTokenIsKeptAndSentAsPushKey() throws Exception {
		// The device token is set on the Parse installation before sign-in, so it is there when
		// the account is sent.
		ParseInstallation.getCurrentInstallation().put("deviceToken", "push-123");
		signInWithMail();
		assertEquals("push-123", settings().getString("DeviceToken", null));
		assertEquals("push-123", new JSONObject(ContentServer.account("ayse@mail.example")).getString("pushkey"));
	}

	@Test
	public void withoutAPushTokenAnEmptyPushKeyIsSent() throws Exception {
		signInWithMail();
		assertNull(settings().getString("DeviceToken", null));
		// With no token nothing is kept in settings, and pushkey is sent as an empty string rather
		// than left out.
		assertEquals("", new JSONObject(ContentServer.account("ayse@mail.example")).getString("pushkey"));
	}

	static AvmActivity signInWithMail() {
		CmsLoginActivity login = tap(startApp(), R.id.cmsLogin, CmsLoginActivity.class);
		fill(login, R.id.login_mail, "ayse@mail.example");
		fill(login, R.id.login_pass, "secret1");
		tapText(login, "Sign in");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent hub = shadowOf(login).peekNextStartedActivity();
		// Masking checks only that the CLEAR_TASK bit is set, whatever other flags the intent
		// carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, hub.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return follow(login, AvmActivity.class);
	}

	static JSONObject facebookProfile() {
		try {
			return new JSONObject().put("id", "fb-777").put("first_name", "Deniz").put("last_name", "Kaya").put("email", "deniz@mail.example")
					.put("birthday", "01/02/1995").put("gender", "male");
		} catch (org.json.JSONException e) {
			// JSONObject.put declares a checked JSONException; it is rethrown unchecked so that
			// the helper can be used inline.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Only sets the text; nothing is submitted until the caller taps a button.
	 */
	static void fill(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
