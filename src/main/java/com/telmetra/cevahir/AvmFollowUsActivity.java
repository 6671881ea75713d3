/*
 * Runs a screen whose buttons open social pages, share the app by mail, Facebook or Twitter from a
 * context menu, and post a typed mail address to the subscribe endpoint from a dialog. The share
 * menu gets its items only after paylasTapped gives the pressed view id 1, which
 * onCreateContextMenu checks. Building the dialog replaces editText with the dialog's own field.
 * The submit handler and hideSoftKeyboard then read that field. sendToCms starts the spinner, and
 * each of its outcomes stops it unless isCancelledConnection is set.
 */
package com.telmetra.cevahir;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.telmetra.cevahir.base.SyBaseActivity;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.social.FacebookShare;
import com.telmetra.cevahir.social.TwitterShare;
import com.telmetra.cevahir.support.SyToaster;
import com.telmetra.cevahir.thirdparty.http.AsyncHttpResponseHandler;
import com.telmetra.cevahir.workers.SyHttpClient;
import com.telmetra.cevahir.workers.UserJsonParser;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AvmFollowUsActivity extends SyBaseActivity {

	// Context Menu IDs
	protected static final int SHARE_DIALOG = 1;
	/**
	 * Id passed to showDialog and matched in onCreateDialog; SHARE_DIALOG, value 1, serves as both
	 * the options item id and the view id the context menu checks.
	 */
	public static final int MAIL_DIALOG = 0;

	// Members
	private EditText editText;
	private AvmItem avmItem;
	/**
	 * Both share helpers are created on first use and reused after that.
	 */
	protected FacebookShare shareOnFacebook;
	protected TwitterShare shareOnTwitter;
	/**
	 * Read by the subscribe callbacks, which touch the UI only while it is false; onCreate clears
	 * it.
	 */
	private boolean isCancelledConnection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The progress window feature has to be requested before any content is set, so this comes
		// ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		setReturnActivity(AvmActivity.class);
		setContentView(R.layout.avm_follow_us);

		// Record with id 1; its googleplay value fills the mail and Twitter share texts.
		avmItem = AvmItem.getOne(1);
		isCancelledConnection = false;
		// Layout field; it is replaced by the dialog's own field once the mail dialog is built.
		editText = (EditText) findViewById(R.id.edit_text);
		ImageButton share = (ImageButton) findViewById(R.id.shareButtonFollowUs);
		// Registers the button so openContextMenu on it works; share items are added only when its
		// id is 1, which paylasTapped sets.
		registerForContextMenu(share);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    boolean return_value = false;
	    
	    switch (item.getItemId()) 
	    {
	    // Options item id 1 opens the mail-address dialog rather than a share menu.
	    case SHARE_DIALOG: 
            showDialog(MAIL_DIALOG);
            return_value = true;
            break;
	    default:
	        return_value = super.onOptionsItemSelected(item);
	    }
	        
	    return return_value;
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) 
	{
		boolean return_value = true;
		// Shows the no-connection notice, then still goes on to the chosen share action.
		if (!isOnline()) {
			callNoInternetCondition();
		}
		switch (item.getItemId()) {
		case R.id.mail:
			shareViaMail();
			break;
		case R.id.facebook:
			// A false result from the Facebook helper leads to a toast with the share_connect
			// text.
			if (!shareViaFacebook()) {
				SyToaster.showLong(this,
						getString(R.string.share_connect));
			}
			break;
		case R.id.twitter:
			shareViaTwitter();
			break;
		default:
			return_value = super.onContextItemSelected(item);
		}
		return return_value;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// Matches the id paylasTapped assigns (SHARE_DIALOG, 1); other views get no share items
		// from here.
		if (v.getId() == 1) {
			menu.setHeaderTitle(R.string.share);
			inflater.inflate(R.menu.share_selection, menu);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
        Dialog dialog = null;
        
        switch (id){
        // Android calls onCreateDialog once per id and keeps the dialog, so later showDialog calls
        // reuse the same view and field.
        case MAIL_DIALOG:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            
            View addView = inflater.inflate(R.layout.alertdialog_edittext, null);            
            // Overwrites the activity field so the click handler and hideSoftKeyboard act on the
            // dialog's input.
            editText = (EditText) addView.findViewById(R.id.edit_text);
            TextView title = (TextView) addView.findViewById(R.id.title);
            title.setText(R.string.social_ebulten_exp);
            
            // The positive button, labelled with the cancel string, only hides the keyboard; the
            // negative one, labelled with the ok string, submits.
            builder.setView(addView)
                   .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           // User cancelled the dialog
                           hideSoftKeyboard();
                       }
                   })
                   .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                       // Sends the typed text as it is, then clears the field so the reused dialog
                       // opens empty next time.
                       public void onClick(DialogInterface dialog, int id) {
                           String mail = editText.getText().toString();
                           sendToCms(mail);
                           editText.setText("");
                           hideSoftKeyboard();
                       }
                   });
            dialog = builder.create();
            break;
        }
        return dialog;
    }
	
	/**
	 * Posts the address as a JSON body and reports the result in a toast; the spinner starts here
	 * and stops in each outcome that is not cancelled.
	 */
	private void sendToCms(String mail)
	{
		startSpinner();

		if (isOnline()) {
			HttpEntity entity = null;

			JSONObject postJson = new JSONObject();
			try {
				postJson.put("mail", mail);
				entity = new StringEntity(postJson.toString(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			SyHttpClient.post(getApplicationContext(), "/json/subscribe",
					entity, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {
							System.out.println(response);
							// Once the flag is set the answer is dropped and the spinner is left
							// alone.
							if (!isCancelledConnection) {
								stopSpinner();
								UserJsonParser jsonParser = new UserJsonParser();
								// A true result shows the social_ebulten_done string, false the
								// social_ebulten_invalid string.
								boolean isOk = jsonParser.parseEbultenResponse(response);
								
								if (isOk) {
									SyToaster.showLong(
										AvmFollowUsActivity.this,
										getString(R.string.social_ebulten_done));
								} else {
									SyToaster.showLong(
										AvmFollowUsActivity.this,
										getString(R.string.social_ebulten_invalid));
								}
							}
						}

						@Override
						public void onFailure(Throwable e, String response) {
							System.out.println(response);
							if (!isCancelledConnection) {
								stopSpinner();
								callSomethingGoWrong();
							}
						}
					});
		} else {
			// Without a connection nothing is sent and the spinner stops at once.
			callNoInternetCondition();
			stopSpinner();
		}
	}
	
	// OnClick Methods
	public void ebultenTapped(View v)
	{	
		showDialog(MAIL_DIALOG);
	}
	
	public void youtubeTapped(View v)
	{
		// Each of these tap handlers opens a fixed profile address with ACTION_VIEW and leaves the
		// choice of browser or app to the system.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/ExampleMall"));
	    startActivity(intent);
	}
	
	public void facebookTapped(View v)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplemall"));
	    startActivity(intent);
	}
	
	public void twitterTapped(View v)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/Example_Mall"));
	    startActivity(intent);
		 
	}
	
	public void pinterestTapped(View v)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pinterest.com/examplemall/"));
	    startActivity(intent);
	}
	
	public void foursquareTapped(View v)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://tr.foursquare.com/example_mall"));
	    startActivity(intent);
	}
	
	public void instagramTapped(View v)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/examplemall"));
	    startActivity(intent);
	}
	
	public void paylasTapped(View v)
	{		
		// Giving the view id 1 is what makes onCreateContextMenu add the share items; the button
		// keeps this id for as long as the view exists.
		v.setId(SHARE_DIALOG);
		openContextMenu(v);		
	}
	
	/**
	 * Opens a chooser of apps that handle ACTION_SEND with the message/rfc822 type, with an empty
	 * recipient list.
	 */
	protected void shareViaMail() {
		Intent msg = new Intent(Intent.ACTION_SEND);
		msg.setType("message/rfc822");
		String mailSignature = getString(R.string.sentByAndroidApp);

		msg.putExtra(Intent.EXTRA_EMAIL, new String[] {});
		msg.putExtra(Intent.EXTRA_SUBJECT,
				"Example Android uygulamasını Google Play üzerinden indirebilirsiniz.");
		// The body is the googleplay value, then the signature string on the next line.
		msg.putExtra(Intent.EXTRA_TEXT, "iTunes: " + avmItem.googleplay + "\n"
				+ mailSignature);

		startActivity(Intent.createChooser(msg, getString(R.string.sendMail)));
	}

	protected boolean shareViaFacebook() {

		// Reloads record 1 into a local that hides the field of the same name.
		AvmItem avmItem = AvmItem.getOne(1);
		if (shareOnFacebook == null) {
			shareOnFacebook = new FacebookShare(this);
		}

		Bundle params = new Bundle();
		params.putString("name", "Example Android Uygulaması");
		params.putString("caption", avmItem.name);
		params.putString("link", avmItem.googleplay);
		params.putString("description",
				"Example Android uygulamasını Google Play üzerinden indirebilirsiniz.");

		// Hands name, caption, link and description over in a Bundle; the helper's boolean goes
		// back to the menu handler.
		return shareOnFacebook.startShare(params);
	}

	protected void shareViaTwitter() {
		if (shareOnTwitter == null) {
			shareOnTwitter = new TwitterShare(this);
		}
		String twitMsg = "Example Android uygulamasını Google Play üzerinden indirebilirsiniz. "
				+ avmItem.googleplay;

		// Example: a 150-character message is cut to 130 and gets three dots, 133 in all; the
		// prefix below adds 13 more, giving 146.
		if (twitMsg.length() > 130) {
			twitMsg = twitMsg.substring(0, 130);
			twitMsg = twitMsg + "...";
		}

		String twitToPost = "#ExampleMall " + twitMsg;
		shareOnTwitter.startShare(twitToPost);
	}
	
	/**
	 * Uses whichever editText is current, which is the dialog's field once the dialog exists.
	 */
	private void hideSoftKeyboard() 
	{
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
