/*
 * Opens the floor plan from a store, a service and a fun place, and checks the pin by reading
 * pixels of the floor bitmap the screen shows. When a place is on more than one floor, the plan
 * first shows a dialog of floor names and the test picks one. Native graphics mode makes drawing
 * really change the bitmap's pixels, and shownFloor waits until the image view has a drawable
 * before taking its bitmap.
 */
package com.telmetra.cevahir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * A place on the floor plan, with one pin per location on the served floor
 * image (device type 1 draws at half the coordinates of the data).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloorPlanTest extends AppTestBase {
	/**
	 * ARGB colour of the pin's circle, as getPixel returns it.
	 */
	private static final int PIN = 0xFFE74C3C;

	@Test
	public void aStoreOnTwoFloorsAsksForTheFloorFirst() {
		AvmStoreListActivity stores = openList("Stores", AvmStoreListActivity.class);
		AvmStoreDetailActivity mango = tapRow(stores, "Mango", AvmStoreDetailActivity.class);
		AvmStoreFloorPlanActivity plan = tap(mango, R.id.goToFloorPlan, AvmStoreFloorPlanActivity.class);
		// After the plan opens, the latest dialog is the floor choice; item 1 is the 2nd floor.
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("2nd floor", shadowOf(choice).getItems()[1]);
		shadowOf(choice).clickOnItem(1);

		Bitmap floor = shownFloor(plan);
		// The served floor image is 400 px wide.
		assertEquals(400, floor.getWidth());
		assertPin(floor, 135, 85);
		assertEquals("Mango", text(plan, R.id.itemNameTextView));
	}

	@Test
	public void aServiceIsShownOnItsFloor() {
		AvmHizmetListActivity services = openList("Services", AvmHizmetListActivity.class);
		tapRow(services, positionOf(services, "Information desk"));
		// The neutral button of the service's dialog opens its floor plan.
		tapDialogButton(DialogInterface.BUTTON_NEUTRAL);
		AvmHizmetFloorPlanActivity plan = follow(services, AvmHizmetFloorPlanActivity.class);
		assertPin(shownFloor(plan), 200, 225);
	}

	@Test
	public void aServiceAlsoBelowGroundOffersThatFloor() {
		AvmHizmetListActivity services = openList("Services", AvmHizmetListActivity.class);
		tapRow(services, positionOf(services, "Cash machine"));
		tapDialogButton(DialogInterface.BUTTON_NEUTRAL);
		AvmHizmetFloorPlanActivity plan = follow(services, AvmHizmetFloorPlanActivity.class);
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Floors are listed as -1, then Ground floor; item 1 picks the ground floor.
		assertEquals("[-1, Ground floor]", Arrays.toString(shadowOf(choice).getItems()));
		shadowOf(choice).clickOnItem(1);
		assertPin(shownFloor(plan), 50, 225);
	}

	@Test
	public void aFunPlaceIsShownFromItsDetail() {
		AvmFunListActivity funs = openList("Fun & cinema", AvmFunListActivity.class);
		AvmFunDetailActivity bowling = tapRow(funs, "Bowling alley", AvmFunDetailActivity.class);
		AvmFunFloorPlanActivity plan = tap(bowling, R.id.goToFloorPlan, AvmFunFloorPlanActivity.class);
		assertPin(shownFloor(plan), 60, 165);
		assertEquals("Bowling alley", text(plan, R.id.itemNameTextView));
	}

	/** The pin stands on the location: its 24 px circle ends at the location's y. */
	private static void assertPin(Bitmap floor, int x, int y) {
		// With a 24 px circle ending at y, 12 px above y is inside the pin and 12 px below is
		// outside it: for y = 85, rows 73 and 97.
		assertEquals(PIN, floor.getPixel(x, y - 12));
		assertNotEquals(PIN, floor.getPixel(x, y + 12));
	}

	static Bitmap shownFloor(Activity plan) {
		ImageView image = (ImageView) plan.findViewById(R.id.floorPlanImage);
		// The image may not be set when the screen opens, so the bitmap is read only once a
		// drawable is there.
		waitFor(() -> image.getDrawable() != null);
		// The zoom library's view holds its bitmap in an IBitmapDrawable; otherwise a plain
		// BitmapDrawable is expected, as FunAndCinemaTest also relies on for the full-screen
		// image.
		return image.getDrawable() instanceof IBitmapDrawable ? ((IBitmapDrawable) image.getDrawable()).getBitmap()
				: ((BitmapDrawable) image.getDrawable()).getBitmap();
	}
}
