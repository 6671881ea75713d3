package com.telmetra.cevahir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetra.cevahir.loyalty.CmsUpdateActivity;
import com.telmetra.cevahir.loyalty.LoyaltyFavoriteSelectionActivity;
import com.telmetra.cevahir.loyalty.LoyaltyFirsatDetailActivity;
import com.telmetra.cevahir.loyalty.LoyaltyFirsatListActivity;
import com.telmetra.cevahir.loyalty.LoyaltyInterestSelectionActivity;
import com.telmetra.cevahir.loyalty.LoyaltyMainActivity;
import com.telmetra.cevahir.loyalty.LoyaltyMesajListActivity;
import com.telmetra.cevahir.loyalty.LoyaltyQrGiftActivity;
import com.telmetra.cevahir.model.loyalty.PrivateCampaign;
import com.telmetra.cevahir.model.loyalty.User;

import jim.h.common.android.zxinglib.integrator.IntentIntegrator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import mallcms.ContentServer;

/** The loyalty screens of a signed-in user. */
public class LoyaltyTest extends AppTestBase {

	/**
	 * Opens the same campaign twice and expects one read record; then checks a wrong code, a right
	 * code and the gift screen that a won campaign leads to afterwards.
	 */
	@Test
	public void aCampaignIsReadOnceAndItsQrCodeWinsTheGiftOnce() throws Exception {
		LoyaltyFirsatListActivity campaigns = tapText(loyaltyMain(), "Campaigns", LoyaltyFirsatListActivity.class);
		LoyaltyFirsatDetailActivity detail = tapRow(campaigns, "Scan and win", LoyaltyFirsatDetailActivity.class);
		FullScreenImageActivity image = tap(detail, R.id.detailLogoImageView, FullScreenImageActivity.class);
		assertEquals("http://panel.example/campaigns/2_big.png", image.getIntent().getStringExtra("RequestedBigImageURL"));
		// The second open of "Scan and win" must not add a second read, so the array below is
		// exactly [2] and not [2,2].
		tapRow(campaigns, positionOf(campaigns, "Scan and win"));
		// The read reaches the server in the background, so the test waits for it before comparing
		// the whole array.
		waitFor(() -> serverReads("PrivateCampaign").contains("2"));
		assertEquals("[2]", serverReads("PrivateCampaign"));

		// A wrong code answers straight away with the failure message, without waiting.
		scan(detail, "A-WRONG-CODE");
		assertEquals(detail.getString(R.string.L_QR_FAILURE_EXP), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		scan(detail, "EXAMPLE-MALL-GIFT-2");
		// The success dialog comes only after the server accepts the code, hence the wait; its
		// neutral button leads to the gift screen.
		waitFor(() -> detail.getString(R.string.L_QR_SUCCESS).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		tapDialogButton(DialogInterface.BUTTON_NEUTRAL);
		LoyaltyQrGiftActivity gift = follow(detail, LoyaltyQrGiftActivity.class);
		assertEquals("GIFT-101-2", text(gift, R.id.couponCodeTextView));

		// Once the gift is won, the same row opens LoyaltyQrGiftActivity directly instead of the
		// detail screen.
		LoyaltyFirsatListActivity again = tapText(loyaltyMain(), "Campaigns", LoyaltyFirsatListActivity.class);
		tapRow(again, "Scan and win", LoyaltyQrGiftActivity.class);
	}

	/**
	 * Wins the gift, then clears qr_gift_won locally so the app believes it can still win while
	 * the server already holds the win; the second scan must then get L_QR_SUCCESS_FAILURE.
	 */
	@Test
	public void aGiftWonElsewhereIsAlreadyWon() {
		LoyaltyFirsatListActivity campaigns = tapText(loyaltyMain(), "Campaigns", LoyaltyFirsatListActivity.class);
		LoyaltyFirsatDetailActivity detail = tapRow(campaigns, "Scan and win", LoyaltyFirsatDetailActivity.class);
		scan(detail, "EXAMPLE-MALL-GIFT-2");
		// Waiting for the local flag makes sure the first win has been recorded before the flag is
		// cleared.
		waitFor(() -> PrivateCampaign.getOne(2).qr_gift_won);
		PrivateCampaign campaign = PrivateCampaign.getOne(2);
		campaign.qr_gift_won = false;
		campaign.save();

		LoyaltyFirsatDetailActivity second = tapRow(tapText(loyaltyMain(), "Campaigns", LoyaltyFirsatListActivity.class), "Scan and win",
				LoyaltyFirsatDetailActivity.class);
		scan(second, "EXAMPLE-MALL-GIFT-2");
		waitFor(() -> second.getString(R.string.L_QR_SUCCESS_FAILURE).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void aMessageShowsItsDetailAndIsReadOnce() throws Exception {
		LoyaltyMainActivity main = loyaltyMain();
		tapText(main, "Messages");
		ActivityController<LoyaltyMesajListActivity> screen = followController(main, LoyaltyMesajListActivity.class);
		LoyaltyMesajListActivity messages = screen.get();
		// gray_light marks a read row and light an unread one: row 0 starts read, and row 1 turns
		// gray_light once tapped.
		assertEquals(messages.getColor(R.color.gray_light), rowColor(messages, 0));
		assertEquals(messages.getColor(R.color.light), rowColor(messages, 1));

		tapRow(messages, 1);
		assertEquals("Scan and win has started.", dialogExplanation());
		// The row is marked read locally as soon as its dialog opens, before the server has
		// answered.
		assertEquals(messages.getColor(R.color.gray_light), rowColor(messages, 1));
		tapRow(messages, 1);
		waitFor(() -> serverReads("PrivateMessage").contains("2"));
		// Message 1 was read before the test, and message 2 is added once even though row 1 was
		// tapped twice.
		assertEquals("[1,2]", serverReads("PrivateMessage"));
		// A turned screen shows the same message again.
		screen.recreate();
		assertEquals("Scan and win has started.", dialogExplanation());
	}

	@Test
	public void interestsAreTickedAndSaved() throws Exception {
		LoyaltyInterestSelectionActivity interests = tapText(loyaltyMain(), "Interests", LoyaltyInterestSelectionActivity.class);
		tapRow(interests, positionOf(interests, "Food"));
		// The icon is read from row 1, the row "Food" is expected at, so this check holds only
		// while the interests keep that order.
		assertEquals(R.drawable.shoppinglist_checked, iconOf(interests.getListAdapter().getView(1, null, interests.getListView()), R.id.interestCheckIcon));
		// Clicking menu item 99 is what sends the choices to the server, as the success toast that
		// follows shows.
		shadowOf(interests).clickMenuItem(99);
		waitFor(() -> interests.getString(R.string.L_UPDATE_SUCCESS).equals(toastText()));
		// After a successful save, the screen goes back to the loyalty main screen.
		assertEquals(LoyaltyMainActivity.class.getName(), shadowOf(interests).getNextStartedActivity().getComponent().getClassName());
		assertEquals("[1,2]", account().getJSONArray("interests").toString());
	}

	@Test
	public void favouriteStoresAreSearchedTickedAndSaved() throws Exception {
		LoyaltyFavoriteSelectionActivity favorites = tapText(loyaltyMain(), "Favourite stores", LoyaltyFavoriteSelectionActivity.class);
		// Row 0 starts ticked; on this screen the tick is the store name's right-hand compound
		// drawable, not a separate image.
		assertEquals(R.drawable.shoppinglist_checked, iconOf(favorites.getListAdapter().getView(0, null, favorites.getListView()), R.id.storeNameTextView));
		((EditText) favorites.findViewById(R.id.storeListSearchView)).setText("el");
		// Typing "el" filters the list asynchronously down to one store, which is then ticked at
		// position 0.
		waitFor(() -> favorites.getListAdapter().getCount() == 1);
		tapRow(favorites, 0);
		assertEquals(R.drawable.shoppinglist_checked, iconOf(favorites.getListAdapter().getView(0, null, favorites.getListView()), R.id.storeNameTextView));
		shadowOf(favorites).clickMenuItem(99);
		waitFor(() -> favorites.getString(R.string.L_UPDATE_SUCCESS).equals(toastText()));
		// The saved list holds the ids already ticked plus the one just ticked.
		assertEquals("[1,4,5]", account().getJSONArray("favorites").toString());
	}

	@Test
	public void anEmailUserUpdatesTheProfile() throws Exception {
		LoyaltyMainActivity main = loyaltyMain();
		// Menu item 1 opens the profile screen, filled from the stored user.
		shadowOf(main).clickMenuItem(1);
		CmsUpdateActivity profile = follow(main, CmsUpdateActivity.class);
		assertEquals("Yılmaz", ((EditText) profile.findViewById(R.id.register_surname)).getText().toString());
		// The surname is left as it is, so the only thing under test is the invalid mail.
		SignInTest.fill(profile, R.id.login_mail, "kerem-at-bar");
		tapText(profile, profile.getString(R.string.L_SAVE));
		waitFor(() -> "This e-mail address is not valid.".equals(toastText()));
		// A rejected form leaves the server's mail as it was.
		assertEquals("ayse@mail.example", account().getString("mail"));

		SignInTest.fill(profile, R.id.login_mail, "ayse@mail.example");
		SignInTest.fill(profile, R.id.register_surname, "Demir");
		tapText(profile, profile.getString(R.string.L_SAVE));
		// A successful save finishes the screen, and the new surname lands in both the local user
		// and the server account.
		waitFor(profile::isFinishing);
		assertEquals(profile.getString(R.string.L_UPDATE_SUCCESS), toastText());
		assertEquals("Demir", User.getUser().surname);
		assertEquals("Demir", account().getString("surname"));
	}

	@Test
	public void signingOutAsksFirstAndRemovesTheUser() throws Exception {
		LoyaltyMainActivity main = loyaltyMain();
		tapText(main, main.getString(R.string.L_LOGOUT));
		// The negative button of the sign-out dialog is the one that goes ahead with signing out.
		tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
		waitFor(main::isFinishing);
		assertNull(User.getUser());
		// Signing out also removes the push key from the server account.
		assertFalse(account().has("pushkey"));
		AvmActivity hub = Robolectric.buildActivity(AvmActivity.class, new Intent().putExtra("SelectedAvmId", 1)).setup().get();
		// A fresh hub built after sign-out shows the connect icon on the loyalty button.
		assertEquals(R.drawable.toolbar_connect, iconOf(hub.getWindow().getDecorView(), R.id.loyaltyButton));
	}

	@Test
	public void offlineSigningOutIsRefused() {
		LoyaltyMainActivity main = loyaltyMain();
		goOffline();
		int dialogs = ShadowDialog.getShownDialogs().size();
		tapText(main, main.getString(R.string.L_LOGOUT));
		// An unchanged count of shown dialogs proves no confirmation was opened while offline.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(main.getString(R.string.no_internet_connection), toastText());
		assertTrue(User.getUser() != null);
	}

	/**
	 * Signs in by mail only when no user is stored, so tests that come back to the main screen
	 * reuse the session and its server state.
	 */
	private static LoyaltyMainActivity loyaltyMain() {
		AvmActivity hub = User.getUser() == null ? SignInTest.signInWithMail()
				: Robolectric.buildActivity(AvmActivity.class, new Intent().putExtra("SelectedAvmId", 1)).setup().get();
		LoyaltyMainActivity main = tap(hub, R.id.loyaltyButton, LoyaltyMainActivity.class);
		// The greeting joins the stored first name and surname.
		assertEquals("Hello Ayşe Yılmaz", text(main, R.id.nameTextView));
		return main;
	}

	/** Plays the camera: the scan screen the detail starts answers with the scanned text. */
	private static void scan(LoyaltyFirsatDetailActivity detail, String contents) {
		// The ready button asks for confirmation first; its neutral button starts the scanner for
		// a result.
		tapText(detail, detail.getString(R.string.L_QR_READY));
		tapDialogButton(DialogInterface.BUTTON_NEUTRAL);
		ShadowActivity.IntentForResult scan = shadowOf(detail).getNextStartedActivityForResult();
		// A start for a result also sits in the plain started-activity queue; taking it out there
		// keeps a later follow from finding the scanner instead of the gift screen.
		shadowOf(detail).getNextStartedActivity();
		assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
		// Answers with RESULT_OK and the scanned text under the scanner library's SCAN_RESULT key,
		// just as the scanner screen would.
		shadowOf(detail).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(IntentIntegrator.SCAN_RESULT, contents));
	}

	/**
	 * Parses the server's record afresh on each call, so it always reflects the latest request.
	 */
	private static JSONObject account() throws Exception {
		return new JSONObject(ContentServer.account("ayse@mail.example"));
	}

	/**
	 * Answers the server's read ids for one item type as JSON array text, such as "[1,2]". A type
	 * with no array yet makes toString fail on null; that, and any parse failure, surfaces as
	 * IllegalStateException, so the method can be called from a waitFor lambda.
	 */
	private static String serverReads(String itemType) {
		try {
			return account().getJSONObject("read").optJSONArray(itemType).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Builds a fresh row from the adapter, with no recycled view; the row itself is the TextView
	 * whose colour marks read or unread.
	 */
	private static int rowColor(LoyaltyMesajListActivity messages, int position) {
		return ((TextView) messages.getListAdapter().getView(position, null, messages.getListView())).getCurrentTextColor();
	}

	/**
	 * Answers the resource id an icon was created from, so it can be compared with R.drawable ids.
	 * An ImageView gives its own drawable; any other view is taken as a TextView and gives
	 * compound drawable 2, the right-hand one.
	 */
	private static int iconOf(android.view.View row, int id) {
		android.view.View view = row.findViewById(id);
		Drawable icon = view instanceof ImageView ? ((ImageView) view).getDrawable() : ((TextView) view).getCompoundDrawables()[2];
		return shadowOf(icon).getCreatedFromResId();
	}
}
