/*
 * Runs the start screen: on first launch it runs a one-time settings job on a background thread
 * behind a spinner, registers the device with Parse and stores its push token, and then signs the
 * user in. A saved user whose userType is "cms" is logged in again by posting mail and password to
 * "/loyalty/loginwithmail". A "facebook" user, or no user at all, waits on the Facebook session
 * callback, which stores the access token, fetches "me" from the Graph API and posts the profile
 * to "/loyalty/login". The progressDialog field is shared by the startup spinner and every login
 * path, and isCancelledConnection, set in onStop, makes late HTTP replies be ignored. Most login
 * outcomes, success or failure, end by opening AvmActivity for id 1.
 */
package com.telmetra.cevahir;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;

import com.androidquery.AQuery;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.telmetra.cevahir.base.SyBaseActivity;
import com.telmetra.cevahir.loyalty.CmsLoginActivity;
import com.telmetra.cevahir.model.loyalty.User;
import com.telmetra.cevahir.support.SyToaster;
import com.telmetra.cevahir.thirdparty.http.AsyncHttpResponseHandler;
import com.telmetra.cevahir.workers.InitialSettings;
import com.telmetra.cevahir.workers.SyHttpClient;
import com.telmetra.cevahir.workers.UserJsonParser;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

import java.util.Arrays;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because the handler in onCreate is an anonymous inner Handler that
 * holds a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends SyBaseActivity {
    /**
     * Ids handed to showDialog and dismissDialog and matched in onCreateDialog.
     */
    private static final int INITIAL_PROGRESS_DIALOG = 0;
    private static final int LOGIN_PROGRESS_DIALOG = 1;
	private SharedPreferences prefs;
	private SlaveThread slave;
    private AQuery aq;

	
	
    /**
     * Loaded in onStart and replaced in loginWithFacebook when none is saved; the login response
     * handlers read it through MainActivity.this.
     */
    private User user;
    
    /**
     * False while the activity is visible and true after onStop, so HTTP replies that arrive later
     * neither dismiss dialogs nor start AvmActivity.
     */
    private boolean isCancelledConnection;

    /**
     * One instance is reused, so removeCallback in onStop detaches the same object that onStart
     * added and that the open requests were given.
     */
    Session.StatusCallback statusCallback = new SessionStatusCallback();

    public ProgressDialog progressDialog;

    /** Called when the activity is first created. */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       	getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// Full screen with the action bar hidden, applied before setContentView.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getSupportActionBar().hide();
   		setContentView(R.layout.main_layout);

    	aq = new AQuery(this);

    	// facebookLoginFlow leaves an active session in place whenever none existed, which
    	// onStart, onStop and onActivityResult dereference without a null check.
    	facebookLoginFlow(savedInstanceState);

		//CHECK CREATION OF DATABASE AND KEEP IN PREFERENCES
		prefs = getSharedPreferences("AppSettings", Activity.MODE_PRIVATE);
		// The default is false, so on a first run, or whenever the flag is unset, the settings job
		// runs.
		boolean isDatabaseCreated = prefs.getBoolean("DbCreatedV14", false);

		//MANAGE DIALOGS AND THREAD OF INITIAL SETTINGS
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dismissDialog(INITIAL_PROGRESS_DIALOG);
				// A login dialog shown since then keeps the field, so its callbacks can dismiss it.
				if (progressDialog != null && !progressDialog.isShowing())
					progressDialog = null;
			}
		};

		// The dialog is shown before the thread starts, so the handler's dismissDialog always
		// finds a dialog with that id.
		if (!isDatabaseCreated) {
			showDialog(INITIAL_PROGRESS_DIALOG);
			this.slave = new SlaveThread(handler);
			slave.start();
		}

		ParseAnalytics.trackAppOpened(getIntent());
	
		// On a successful save, the token Parse holds under "deviceToken" is copied to
		// "DeviceToken", which both login requests send as "pushkey"; a null token leaves any
		// earlier stored value as it was.
		ParseInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					String deviceToken = (String)ParseInstallation.getCurrentInstallation().get("deviceToken");
					if (deviceToken != null) {
						SharedPreferences prefs = getSharedPreferences("AppSettings", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("DeviceToken", deviceToken);
						editor.commit();
					}
					Log.d("DEVICETOKEN", "Device Token retrieved: " + deviceToken);
				}
			}
		});
    }

    /**
     * Only builds a session when none is active: it restores one from the saved bundle, otherwise
     * it creates a new one. A session already holding a token (CREATED_TOKEN_LOADED or
     * OPENED_TOKEN_UPDATED) is opened without a tap, so statusCallback fires on its own.
     */
    private void facebookLoginFlow(Bundle savedInstanceState) {
    	Session session = Session.getActiveSession();

    	if (session == null) {
    		if (savedInstanceState != null) {
    			session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
    		}
    		if (session == null) {
    			session = new Session(this);
    		}
    		Session.setActiveSession(session);
    		if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED) || 
    				session.getState().equals(SessionState.OPENED_TOKEN_UPDATED)) {
    			session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
    		}
    	}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	Session session = Session.getActiveSession();
    	// Lets facebookLoginFlow restore the session from this bundle when the activity is
    	// recreated.
    	Session.saveSession(session, outState);
    }
    
    @Override
	public void onStart() {
		super.onStart();
		// Reset here so replies to requests started while the screen is visible are handled.
		isCancelledConnection = false;
    	user = User.getUser();
    	if (user != null) {
    		// A "cms" user is logged in at once, and no session callback is added for it. A
    		// "facebook" user gets both buttons hidden and waits on the callback. A user with any
    		// other type takes neither branch.
    		if (user.userType.equalsIgnoreCase("cms")) {
    			loginWithCMS();
    		}
    		else if (user.userType.equalsIgnoreCase("facebook")) {
    			aq.id(R.id.cmsLogin).invisible();
    			aq.id(R.id.continueAvm).invisible();
    			Session.getActiveSession().addCallback(statusCallback);
    		}
    	}
    	else {
    		aq.id(R.id.cmsLogin).visible();
			aq.id(R.id.continueAvm).visible();
    		Log.d("MainActivity - onStart", "User null");
    		Session.getActiveSession().addCallback(statusCallback);
    	}
	}
    
    @Override
	public void onStop() {
		super.onStop();
		if (this.progressDialog != null)
			progressDialog.dismiss();
		// Replies that still arrive are skipped by the isCancelledConnection checks in the
		// response handlers.
		isCancelledConnection = true;
		Session.getActiveSession().removeCallback(statusCallback);
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Passes the Facebook login screen's result to the session so it can finish opening and
    	// invoke statusCallback.
    	Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * Both dialog ids reuse the progressDialog field, which the initial-settings handler nulls
	 * after dismissing, unless a login dialog has taken it since.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case INITIAL_PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getApplicationContext().getResources().getText(R.string.initial_progress));
			return progressDialog;
		case LOGIN_PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getApplicationContext().getResources().getText(R.string.login_progress));
			return progressDialog;
		default:
			return null;
		}
	}
	
	/**
	 * Always opens the mall with id 1, the same id loginWithCMSTapped passes.
	 */
	public void openAvmDetailPage() {
		Intent nextScreen = new Intent(getApplicationContext(), AvmActivity.class);
		nextScreen.putExtra("SelectedAvmId", 1);
		startActivity(nextScreen);
	}
	
    public void loginWithFacebookTapped(View view) {
    	Session session = Session.getActiveSession();
    	// A session that is neither opened nor closed is opened with email and birthday read
    	// permissions, which loginWithFacebook needs for "email" and "birthday"; otherwise
    	// openActiveSession is called with the login UI allowed.
    	if (!session.isOpened() && !session.isClosed()) {
    		Log.d("loginWithFacebookTapped", "new session coming!");
    		session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback).setPermissions(Arrays.asList("email", "user_birthday")));
    	} else {
    		Log.d("loginWithFacebookTapped", "already exist session opened!");
    		Session.openActiveSession(this, true, statusCallback);
    	}
    }

	private void makeMeRequest(Session session) {
		// Indeterminate and not cancelable (last argument false); kept in the field so the Graph
		// and CMS callbacks can dismiss it.
		progressDialog = ProgressDialog.show(MainActivity.this, null, getText(R.string.login_progress), true, false);

		Request request = Request.newGraphPathRequest(session, "me", new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject graphObject = response.getGraphObject();
				Log.d("makeMeRequest", response.toString());
				// On success the spinner stays up until the CMS reply. On error it is cleared, and
				// only when a saved user exists is the no-internet notice shown and AvmActivity
				// opened; with no user the start screen stays.
				if (response.getError() == null) {
					loginWithFacebook(graphObject);
				}
				else {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					if (user != null) {
						callNoInternetCondition();
						openAvmDetailPage();
					}
				}
			}
		});

		request.executeAsync();
	}

	/**
	 * Copies the Graph profile into the user, saves it, then posts, for example,
	 * {"language":"tr","devicetype":"1","user":{"userid":…,"fb_access_token":…,"device":"Android","pushkey":…}}.
	 * Language is "tr" only for a Turkish locale and "eng" otherwise, and devicetype falls back to
	 * 1 when none is stored.
	 */
	protected void loginWithFacebook(GraphObject graphObject) {
    	SharedPreferences prefs = getSharedPreferences("AppSettings", Activity.MODE_PRIVATE);
    	JSONObject jsonData = new JSONObject();
    	JSONObject userObject = new JSONObject();
    	StringEntity data = null;
    	try {
    		user = User.getUser();
			if (user == null)
				user = new User();
    		// A missing Graph property makes toString throw, which lands in the catch below: the
    		// login is not sent, and the start screen stays.
    		user.name = graphObject.getProperty("first_name").toString();
    		user.surname = graphObject.getProperty("last_name").toString();
    		user.mail = graphObject.getProperty("email").toString();
    		user.birthday = graphObject.getProperty("birthday").toString();
    		user.gender = graphObject.getProperty("gender").toString();
    		user.facebookID = graphObject.getProperty("id").toString();
    		user.userType = "facebook";
    		user.save();
    		
    		userObject.put("userid", user.facebookID);
            // SessionStatusCallback stores this token before calling makeMeRequest, so it is
            // normally present here.
            userObject.put("fb_access_token", prefs.getString("FACEBOOK_ACCESS_TOKEN", ""));
            userObject.put("device", "Android");
            userObject.put("pushkey", prefs.getString("DeviceToken", ""));
            
            if (getApplicationContext().getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("tr"))
            	jsonData.put("language", "tr");
            else
            	jsonData.put("language", "eng");
        	
            jsonData.put("devicetype", Integer.toString(prefs.getInt("DeviceType", 1)));
            jsonData.put("user", userObject);
            
    		// The StringEntity constructor can throw UnsupportedEncodingException, which the catch
    		// below also handles.
    		data = new StringEntity(jsonData.toString());
    	
    	} catch (Exception e) {
			callSomethingGoWrong();
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			return;
    	}

		SyHttpClient.post(getApplicationContext(), "/loyalty/login", data, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Log.d("response from cms:", response);
				// On success the response is parsed into the same user object before AvmActivity
				// opens; unlike onFailure, this activity is not finished.
				if (!isCancelledConnection) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					UserJsonParser userJsonParser = new UserJsonParser();
					userJsonParser.parseFacebookLoginResponse(response, MainActivity.this.user);
					stopSpinner();
					openAvmDetailPage();
				}
			}
			@Override
			public void onFailure(Throwable e, String response) {
				Log.d("response from cms:", response);
				// A failed CMS call still lets the user into AvmActivity, and this screen is
				// closed.
				if (!isCancelledConnection) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					stopSpinner();
					openAvmDetailPage();
					finish();
				}
			}
		});
    }
    
    /**
     * Re-logs a saved CMS user by posting the same envelope as loginWithFacebook, but with "mail"
     * and "pass" in place of the Facebook fields. When offline, no request is made: the
     * no-internet notice is shown and AvmActivity opens straight away.
     */
    protected void loginWithCMS() {
		if (isOnline()) {
			progressDialog = ProgressDialog.show(MainActivity.this, null, getText(R.string.login_progress), true, false);
    		SharedPreferences prefs = getSharedPreferences("AppSettings", Activity.MODE_PRIVATE);
	    	JSONObject jsonData = new JSONObject();
	    	JSONObject userObject = new JSONObject();
	    	StringEntity data = null;
	    	try {
	    		userObject.put("mail", user.mail);
	    		userObject.put("pass", user.cmsPassword);
	    		userObject.put("device", "Android");
	    		userObject.put("pushkey", prefs.getString("DeviceToken", ""));

	    		if (getApplicationContext().getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("tr"))
	            	jsonData.put("language", "tr");
	            else
	            	jsonData.put("language", "eng");
	            
	    		jsonData.put("devicetype", Integer.toString(prefs.getInt("DeviceType", 1)));
	            jsonData.put("user", userObject);
	    		data = new StringEntity(jsonData.toString());
	    	} catch (Exception e) {}

			SyHttpClient.post(getApplicationContext(), "/loyalty/loginwithmail", data, new AsyncHttpResponseHandler() {
		        @Override
		        public void onSuccess(String response) {
					if (!isCancelledConnection) {
				        UserJsonParser userJsonParser = new UserJsonParser();
						// The parser returns a user and a message. A null user means the login was
						// rejected: the message is shown and the saved user deleted, so the next
						// onStart shows the login buttons again.
						Pair<User, String> returnedValues = userJsonParser.parseCmsUserLoginResponse(response, MainActivity.this.user.cmsPassword);
						stopSpinner();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (returnedValues.first == null) {
							SyToaster.showLong(MainActivity.this, returnedValues.second);
							user.delete();
						} else {
							openAvmDetailPage();
							finish();
						}
					}
		        }
		        @Override
		        public void onFailure(Throwable e, String response) {
		        	// A network failure keeps the saved user and still enters AvmActivity.
		        	if (!isCancelledConnection) {
						if (progressDialog != null)
							progressDialog.dismiss();
						stopSpinner();
						openAvmDetailPage();
						finish();
					}
		        }
			});
		} else {
			progressDialog = null;
			callNoInternetCondition();
			openAvmDetailPage();
			finish();
			stopSpinner();
		}
	}
    
    /**
     * Opens the mail login screen with the same mall id that openAvmDetailPage uses.
     */
    public void loginWithCMSTapped(View view) {
        Intent nextScreen = new Intent(getApplicationContext(), CmsLoginActivity.class);
		nextScreen.putExtra("SelectedAvmId", 1);
		startActivity(nextScreen);
    }
    
    public void continueTapped(View view) {
    	openAvmDetailPage();
    }
    
    /**
     * Invoked on every session state change, but only an open session stores the token and starts
     * a Graph "me" request; each later change while the session is open, for example a token
     * update, starts another request.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
    	public void call(Session session, SessionState state, Exception exception) {
    		Log.d("SessionStatusCallback", state.toString());
    		if (session.isOpened()) {
    			SharedPreferences prefs = getSharedPreferences("AppSettings", Activity.MODE_PRIVATE);
    			SharedPreferences.Editor editor = prefs.edit();
    			editor.putString("FACEBOOK_ACCESS_TOKEN", session.getAccessToken());
    			editor.commit();
    			makeMeRequest(session);
    		}
    	}
    }
    
    /**
     * Runs InitialSettings.doJob off the main thread; the empty message it sends only signals that
     * the job has finished.
     */
    private class SlaveThread extends Thread {
		Handler mHandler;

		SlaveThread(Handler h) {
			mHandler = h;
		}

		public void run() {
			InitialSettings initialSettings = new InitialSettings(getApplicationContext());
			initialSettings.doJob();
			Message m = mHandler.obtainMessage();
			mHandler.sendMessage(m);
		}
	}

}
