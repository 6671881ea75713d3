/*
 * Acts as the loyalty home screen: it greets the user with the name and surname passed as intent
 * extras, opens the offer, message, interest and favorite-store screens from view handlers, and
 * gives "cms" users a profile menu item. Logout is offered only when online, through a
 * confirmation dialog built by onCreateDialog whose confirming button calls
 * sendLogoutRequestToCMS. That request posts device, userid and push key to "/loyalty/logout". On
 * success it closes the Facebook session for Facebook users, deletes the stored user and finishes;
 * on failure the user stays logged in.
 */
package com.telmetra.cevahir.loyalty;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.facebook.Session;
import com.telmetra.cevahir.AvmActivity;
import com.telmetra.cevahir.R;
import com.telmetra.cevahir.base.SyBaseActivity;
import com.telmetra.cevahir.model.loyalty.User;
import com.telmetra.cevahir.thirdparty.http.AsyncHttpResponseHandler;
import com.telmetra.cevahir.workers.SyHttpClient;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Loyalty uygulamasına giriş sağlayan ana aktivite.
 */
public class LoyaltyMainActivity extends SyBaseActivity {

    /**
     * Çıkış işlemi için kullanılan alert dialog id değeri
     */
    public static final int CIKIS_DIALOG = 1;
    /**
     * AQuery helper used here to set the greeting text.
     */
    private AQuery aq;

    /**
     * Bekleme diyalogu
     */
    public ProgressDialog progressDialog;

    /**
     * Set in onCreate and read by onCreateOptionsMenu, so it must be assigned before the menu is
     * built.
     */
    String usertype;

    /**
     * Expects extras holding LoyaltyName, LoyaltySurname and LoyaltyUserType; a missing name or
     * surname key is concatenated as the text null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setReturnActivity(AvmActivity.class);
        setContentView(R.layout.loyalty_main);

        Bundle bundle = getIntent().getExtras();
        String fullname = bundle.getString("LoyaltyName") + " " + bundle.getString("LoyaltySurname");
        usertype = bundle.getString("LoyaltyUserType");

        aq = new AQuery(this);

        // L_SALUT is used as a format string whose only argument is the full name.
        aq.id(R.id.nameTextView).text(String.format(getString(R.string.L_SALUT), fullname));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only "cms" users, in any letter case, get the profile item with id 1; the method still
        // returns true for others, so the menu is shown even when it is empty.
        if (usertype.equalsIgnoreCase("cms")) {
            menu.add(0, 1, 0, R.string.L_PROFILE).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        return true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes a logout progress dialog still open when the screen stops.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOpt = true;

        // Id 1 is the cms-only profile item; every other id goes to the base class.
        switch (item.getItemId()) {
            case 1:
                profileButtonTapped();
                break;
            default:
                onOpt = super.onOptionsItemSelected(item);
                break;
        }

        return onOpt;
    }

    /**
     * Reachable only through the cms-only menu item.
     */
    private void profileButtonTapped() {
        Intent intent = new Intent(getApplicationContext(), CmsUpdateActivity.class);
        startActivity(intent);
    }


    /**
     * Each of these view handlers starts its screen with no extras; the target screens load their
     * data themselves.
     */
    public void onFirsatTapped(View v) {
        Intent intent = new Intent(getApplicationContext(), LoyaltyFirsatListActivity.class);
        startActivity(intent);
    }

    public void onMesajTapped(View v) {
        Intent intent = new Intent(getApplicationContext(), LoyaltyMesajListActivity.class);
        startActivity(intent);
    }

    public void onIlgiAlanlariTapped(View v) {
        Intent intent = new Intent(getApplicationContext(), LoyaltyInterestSelectionActivity.class);
        startActivity(intent);
    }

    public void onFavoriMagazalarTapped(View v) {
        Intent intent = new Intent(getApplicationContext(), LoyaltyFavoriteSelectionActivity.class);
        startActivity(intent);
    }

    /**
     * Çıkış işlemini gerçekleştiren method. Çıkışa emin misiniz diye bir uyarı alert dialog gösterilir.
     *
     * @param v görünüm
     */
    public void onCikisTapped(View v) {
        // Offline taps show the no-connection notice instead of the dialog, so logout is attempted
        // only when a connection was detected.
        if (isOnline()) {
            // showDialog creates the dialog through onCreateDialog on first use and reuses that
            // instance on later calls.
            showDialog(CIKIS_DIALOG);
        } else {
            callNoInternetCondition();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case CIKIS_DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                LayoutInflater li = getLayoutInflater();
                View v = li.inflate(R.layout.alertdialog_explanation, null);

                TextView titleView = (TextView) v.findViewById(R.id.title);
                TextView expView = (TextView) v.findViewById(R.id.explanation);

                titleView.setText(R.string.L_LOGOUT);
                expView.setText(R.string.L_LOGOUT_EXP);

                // The positive button carries the cancel label and only closes; the negative
                // button carries the ok label and confirms the logout.
                builder.setView(v).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        sendLogoutRequestToCMS();
                    }
                });

                dialog = builder.create();
                break;
        }
        return dialog;
    }

    /**
     * Logout olma isteği
     */
    private void sendLogoutRequestToCMS() {
        // Shown before the request is built and closed by either callback or by onStop.
        progressDialog = ProgressDialog.show(this, null, getText(R.string.progress), true, false);

        // Cms e userı öldürmeden önce logout olduğu için push modundan siliyoruz.
        final User user  = User.getUser();
        // Reads the DeviceToken entry from AppSettings; when none is stored, an empty string is
        // sent as pushkey.
        SharedPreferences prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);

        JSONObject postJson = new JSONObject();
        JSONObject userJson = new JSONObject();
        StringEntity entity = null;

        try {
            userJson.put("device", "Android");

            // "cms" users send cmsID and every other user type sends facebookID.
            if (user.userType.equalsIgnoreCase("cms")) {
                userJson.put("userid", user.cmsID);
            } else {
                userJson.put("userid", user.facebookID);
            }

            userJson.put("pushkey", prefs.getString("DeviceToken", ""));

            // The body becomes {"user":{"device":"Android","userid":...,"pushkey":...}}.
            postJson.put("user", userJson);

            entity = new StringEntity(postJson.toString());
        } catch(Exception e) {

        }

        SyHttpClient.post(getApplicationContext(), "/loyalty/logout", entity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Only Facebook users close the active Facebook session and clear its cached
                // token.
                if(user.userType.equalsIgnoreCase("facebook"))
                {
                    Session.getActiveSession().closeAndClearTokenInformation();
                }

                // The stored user is deleted only after the server has answered successfully, and
                // then the home screen closes.
                user.delete();
                finish();
            }

            @Override
            public void onFailure(Throwable e, String response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // On failure nothing local changes: the user remains stored and the screen stays
                // open.
                callSomethingGoWrong();
            }
        });
    }
}
