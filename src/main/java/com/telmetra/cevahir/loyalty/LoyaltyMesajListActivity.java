/*
 * Lists the current user's private messages from local storage and shows a tapped message in a
 * detail dialog. Tapping an unread message marks it read, saves it, tells the server through
 * "/loyalty/read" and refreshes the list before the dialog opens. selectedMessage is shared by the
 * click handler, the read request and onPrepareDialog, which refills the reused dialog each time
 * it is shown. Its index in messageList is saved with the instance state so a recreated dialog
 * shows the same message.
 */
package com.telmetra.cevahir.loyalty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telmetra.cevahir.R;
import com.telmetra.cevahir.adapter.LoyaltyMesajArrayAdapter;
import com.telmetra.cevahir.base.SyBaseListActivity;
import com.telmetra.cevahir.model.loyalty.PrivateMessage;
import com.telmetra.cevahir.model.loyalty.User;
import com.telmetra.cevahir.thirdparty.http.AsyncHttpResponseHandler;
import com.telmetra.cevahir.workers.SyHttpClient;

import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Loyalty sisteminde yönetim tarafından gönderilen özel mesajların listelendiği aktivite
 */
public class LoyaltyMesajListActivity extends SyBaseListActivity {

	/**
	 * Mesaj detayını gösteren diyaloğun id değeri
	 */
	public static final int DETAIL_DIALOG = 0;

	private LoyaltyMesajArrayAdapter adapter;
	private User user;
	/**
	 * The last tapped message; callMessageReaded and onPrepareDialog both read it, so it must be
	 * set before either of them runs.
	 */
	private PrivateMessage selectedMessage;
	/**
	 * The same list object the adapter shows, so click positions and saved indexes refer to it.
	 */
	private List<PrivateMessage> messageList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
      // Enables the up button on the action bar before the content view is set.
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.text_list);

		setReturnActivity(LoyaltyMainActivity.class);

		retrieveFromDatabase();
	}

	@Override
	protected void onStart() {
		// Redraws rows on every start so read flags saved earlier are shown.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		super.onStart();
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		selectedMessage = messageList.get(position);

      // Only the first opening sends the read notice; later taps just show the dialog.
      if (!selectedMessage.isread) {
        selectedMessage.isread = true;
        selectedMessage.save();

        callMessageReaded();
        adapter.notifyDataSetChanged();
      }

		showDialog(DETAIL_DIALOG);
	}

   /**
    * Posts {"user":{"read":{"itemtype":"PrivateMessage","itemid":...},"userid":...}}; both
    * callbacks are empty, so the local read flag stays set whatever the server answers.
    */
   private void callMessageReaded() {
      JSONObject postJson = new JSONObject();
      JSONObject readJson = new JSONObject();
      JSONObject userJson = new JSONObject();
      StringEntity entity = null;

      try {
          readJson.put("itemtype", "PrivateMessage");
          readJson.put("itemid", selectedMessage.privatemessageid);

          userJson.put("read", readJson);

          // "cms" users send cmsID and all other user types send facebookID.
          if (user.userType.equalsIgnoreCase("cms")) {
            userJson.put("userid", user.cmsID);
          } else {
            userJson.put("userid", user.facebookID);
          }

          postJson.put("user", userJson);

          entity = new StringEntity(postJson.toString());
      } catch(Exception e) {

      }

      SyHttpClient.post(getApplicationContext(), "/loyalty/read", entity, new AsyncHttpResponseHandler() {

          @Override
          public void onSuccess(String response) {

          }

          @Override
          public void onFailure(Throwable e, String response) {

          }
      });
   }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A detail dialog restored after the screen is recreated shows the same message.
		outState.putInt("SelectedMessageIndex", messageList.indexOf(selectedMessage));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Both the -1 default and indexOf returning -1 for an unselected message leave
		// selectedMessage unset. messageList is already loaded by onCreate, and the value is set
		// before super restores the managed dialog.
		int index = savedInstanceState.getInt("SelectedMessageIndex", -1);
		if (index >= 0) {
			selectedMessage = messageList.get(index);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
	    super.onPrepareDialog(id, dialog);

	    TextView titleView;
	    TextView expView;

	    switch (id) {
	     case DETAIL_DIALOG:
		     // The views come from the alertdialog_explanation layout inflated in onCreateDialog.
		     titleView = (TextView) dialog.findViewById(R.id.title);
		     expView = (TextView) dialog.findViewById(R.id.explanation);

		     // The dialog instance is reused, so its text is replaced here on every showing.
		     titleView.setText(selectedMessage.title);
		     expView.setText(selectedMessage.explanation);
			break;
	    }
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DETAIL_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			LayoutInflater li = getLayoutInflater();
			// Inflated without a parent because the builder attaches it to the dialog.
			View v = li.inflate(R.layout.alertdialog_explanation, null);

			// The single neutral button only closes the dialog; the read state was already handled
			// in onListItemClick.
			builder.setView(v).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			dialog = builder.create();
			break;
		}
		return dialog;
	}

	/**
	 * Kimlik doğrulaması yapıldıktan sonra veritabanından özel mesaj listesini çekme işlemini gerçekleştirir.
	 */
	private void retrieveFromDatabase() {

		// Loads the user first because the message query and the read request both depend on it.
		user = User.getUser();
		messageList = PrivateMessage.getAll(user);

		adapter = new LoyaltyMesajArrayAdapter(this, messageList);
		setListAdapter(adapter);
	}
}
