/*
 * Signs up twice for the e-bulletin from Follow us, checking each toast and what the content
 * server recorded, then taps each social link and checks the view intent it starts. signUp fills
 * the dialog's text field and presses its negative button, then waits for a toast that differs
 * from the one before, since the answer comes after the tap.
 */
package com.telmetra.cevahir;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import mallcms.ContentServer;

/** The e-bulletin sign-up and the social links of Follow us. */
public class FollowUsTest extends AppTestBase {

	@Test
	public void theEBulletinTakesAValidAddressAndRefusesABadOne() {
		AvmFollowUsActivity followUs = openFromHub("Follow us", AvmFollowUsActivity.class);
		signUp(followUs, "not an address");
		assertEquals(followUs.getString(R.string.social_ebulten_invalid), toastText());
		signUp(followUs, "visitor@mail.example");
		assertEquals(followUs.getString(R.string.social_ebulten_done), toastText());
		// Only the valid address reaches the server's subscription list.
		assertEquals(Collections.singletonList("visitor@mail.example"), ContentServer.subscriptions());
	}

	@Test
	public void theSixLinksOpenTheMallsPages() {
		AvmFollowUsActivity followUs = openFromHub("Follow us", AvmFollowUsActivity.class);
		for (String link : Arrays.asList("Facebook", "Twitter", "YouTube", "Instagram", "Pinterest", "Foursquare")) {
			tapText(followUs, link);
			Intent page = shadowOf(followUs).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			// Each link's URL must contain its name, compared ignoring case.
			assertEquals(true, page.getDataString().toLowerCase().contains(link.toLowerCase()));
		}
	}

	private static void signUp(AvmFollowUsActivity followUs, String mail) {
		// The toast shown before this sign-up, so the wait below can tell when a new one appears.
		String before = toastText();
		tapText(followUs, "E-bulletin");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText(mail);
		// The negative button is the one that sends the address.
		tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> toastText() != null && !toastText().equals(before));
	}
}
