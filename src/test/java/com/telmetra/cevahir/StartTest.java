/*
 * Tests the first launch of MainActivity: the bundled data of mall 1 is loaded under a progress
 * dialog that is already closed and cleared when setup returns. The screen size picks a device
 * type kept in settings, and that type selects which floor images and store coordinates are loaded
 * (d1 and x 115 for the default screen, d4 and x 345 for a large one). A second launch keeps the
 * database, and Continue opens the hub of mall 1.
 */
package com.telmetra.cevahir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.model.AvmStoreItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The first start, and going on to the hub without signing in. */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartLoadsTheBundledMallBehindTheProgressDialog() {
		MainActivity main = startApp();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.initial_progress), shadowOf(dialog).getMessage());
		assertFalse(dialog.isShowing());
		// The activity drops its progressDialog reference after dismissing it; the dialog object
		// is still reachable through ShadowDialog for the message check.
		assertNull(main.progressDialog);
		// The default screen, 320x470, is device type 1.
		assertEquals(1, settings().getInt("DeviceType", 0));
		AvmItem mall = AvmItem.getOne(1);
		assertEquals("Example Mall", mall.name);
		assertEquals("/floors/d1/0.png", mall.flooritems().get(0).image);
		// The bundled data is store version 1; StoresTest sees version 2 after the list downloads
		// newer stores.
		assertEquals(1, mall.store_version);
		assertEquals(12, AvmStoreItem.getAllForStoreList(mall).size());
		assertEquals((Integer) 115, AvmStoreItem.getOne(1).locationitems().get(0).x);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void aLargeScreenLoadsTheDataOfDeviceType4() {
		startApp();
		assertEquals(4, settings().getInt("DeviceType", 0));
		assertEquals("/floors/d4/0.png", AvmItem.getOne(1).flooritems().get(0).image);
		assertEquals((Integer) 345, AvmStoreItem.getOne(1).locationitems().get(0).x);
	}

	@Test
	public void aSecondStartKeepsTheDatabase() {
		startApp();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No dialog is made on the second start, and the mall is not inserted twice.
		assertNull(again.progressDialog);
		assertEquals(1, AvmItem.getAll().size());
	}

	@Test
	public void continueOpensTheHubOfMall1() {
		AvmActivity hub = openHub();
		assertEquals(1, hub.getIntent().getIntExtra("SelectedAvmId", 0));
		assertFalse(hub.isFinishing());
		assertTrue(hub.findViewById(R.id.loyaltyButton).isShown());
	}
}
