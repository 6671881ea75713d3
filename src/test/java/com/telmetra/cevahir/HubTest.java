/*
 * Checks that opening the hub fetches the mall from the content server again and writes it over
 * the stored AvmItem 1, that a served entry with no latitude leaves the stored one alone, and
 * which loyalty button art the hub shows. Both refresh tests first spoil the stored phone number,
 * so a refresh can be seen in it.
 */
package com.telmetra.cevahir;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.model.loyalty.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import mallcms.ContentServer;

/** The hub refreshes the mall and shows the loyalty button for the user's state. */
public class HubTest extends AppTestBase {

	@Test
	public void theHubRefreshesTheMallAndShowsTheConnectArt() {
		MainActivity main = startApp();
		AvmItem mall = AvmItem.getOne(1);
		mall.phone = "an old phone number";
		mall.save();

		AvmActivity hub = tap(main, R.id.continueAvm, AvmActivity.class);
		// The refresh does not finish with the tap, so the test waits until the server's phone
		// number replaces the old one.
		waitFor(() -> "+90 212 000 00 00".equals(AvmItem.getOne(1).phone));
		assertEquals(R.drawable.toolbar_connect, loyaltyArt(hub));
	}

	@Test
	public void aMallEntryWithoutCoordinatesIsSkipped() throws Exception {
		MainActivity main = startApp();
		// An empty latitude in the served mall makes the app skip that entry.
		ContentServer.setMallField("latitude", "");
		AvmItem mall = AvmItem.getOne(1);
		mall.phone = "an old phone number";
		mall.save();

		tap(main, R.id.continueAvm, AvmActivity.class);
		waitForAnswers();
		assertEquals("an old phone number", AvmItem.getOne(1).phone);
		// Once all answers are in, the old phone number and the stored latitude 41.0638 are both
		// unchanged.
		assertEquals(41.0638, AvmItem.getOne(1).latitude, 0);
	}

	@Test
	public void aSignedInUserSeesTheSignedInArt() {
		startApp();
		User user = new User();
		// A user of type cms counts as signed in; the hub is then built directly for mall id 1.
		user.userType = "cms";
		user.save();
		AvmActivity hub = Robolectric.buildActivity(AvmActivity.class, new Intent().putExtra("SelectedAvmId", 1)).setup().get();
		assertEquals(R.drawable.toolbar_sizeozel, loyaltyArt(hub));
	}

	private static int loyaltyArt(AvmActivity hub) {
		// The art is checked as the resource id the button's drawable was created from.
		return shadowOf(((ImageView) hub.findViewById(R.id.loyaltyButton)).getDrawable()).getCreatedFromResId();
	}
}
