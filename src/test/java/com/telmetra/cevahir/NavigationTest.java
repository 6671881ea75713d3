/*
 * Walks the way-finding flow: picking two ends from the store or service lists, starting
 * ShortestPathActivity and checking the route it shows floor by floor. fromNavigationMenu opens
 * the hub's navigation dialog and follows the chosen entry. pick plays the list screen that an end
 * button starts for a result, then hands that list's result back to the navigation screen, so the
 * chosen id arrives as it would from a real list. Route checks read the explanation text, the
 * visibility of the up and down buttons, a pixel of the shown floor and where the marker's
 * animation ends. The class runs in Robolectric's native graphics mode so that drawn pixels can be
 * read.
 */
package com.telmetra.cevahir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mallcms.ContentServer;

/**
 * Store and service navigation, and the route shown floor by floor. Device type 1
 * draws at half the coordinates of the data.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest extends AppTestBase {
	/**
	 * The ARGB colour a route pixel must have on the floor image, compared with the int that
	 * getPixel returns.
	 */
	private static final int ROUTE = 0xFFFF00FF;

	/**
	 * Adidas to Burger Place spans three floors: a start floor with up only, a middle floor with
	 * the escalator only, and an end floor with down only.
	 */
	@Test
	public void aStoreToStoreRouteGoesUpThroughTheFloors() {
		StoreNavigationActivity navigation = fromNavigationMenu(0, StoreNavigationActivity.class);
		pick(navigation, R.id.fromWhere, "Adidas", AvmStoreListActivity.class);
		pick(navigation, R.id.toWhere, "Burger Place", AvmStoreListActivity.class);
		assertEquals("Burger Place", text(navigation, R.id.toWhere));
		ShortestPathActivity route = tapText(navigation, navigation.getString(R.string.go_to_navigation), ShortestPathActivity.class);

		// The route arrives asynchronously; an empty explanation means it is not drawn yet.
		waitFor(() -> text(route, R.id.explanationTextView).length() > 0);
		assertEquals(route.getString(R.string.startPointEndEscalatorUpstairs), text(route, R.id.explanationTextView));
		// This pixel lies on the route line drawn on the start floor.
		assertEquals(ROUTE, FloorPlanTest.shownFloor(route).getPixel(125, 110));
		assertEquals(View.VISIBLE, route.findViewById(R.id.upButton).getVisibility());
		assertEquals(View.INVISIBLE, route.findViewById(R.id.downButton).getVisibility());
		assertNotNull(route.findViewById(R.id.routeMarker).getAnimation());

		showNextFloor(route, R.id.upButton);
		assertEquals(route.getString(R.string.justEscalatorUpstairs), text(route, R.id.explanationTextView));
		// On a pass-through floor there is no end point, so the marker is hidden.
		assertEquals(View.INVISIBLE, route.findViewById(R.id.routeMarker).getVisibility());

		showNextFloor(route, R.id.upButton);
		assertEquals(route.getString(R.string.startEscalatorEndPoint), text(route, R.id.explanationTextView));
		assertEquals(View.INVISIBLE, route.findViewById(R.id.upButton).getVisibility());
		assertEquals(View.VISIBLE, route.findViewById(R.id.downButton).getVisibility());
		// Up from the route goes back to the screen that started it.
		UpAndAnalyticsTest.assertUp(route, StoreNavigationActivity.class);
	}

	@Test
	public void theStoreDetailNavigatesToItsStoreAndSwappedEndsGoDown() {
		AvmStoreListActivity stores = openList("Stores", AvmStoreListActivity.class);
		AvmStoreDetailActivity detail = tapRow(stores, "Burger Place", AvmStoreDetailActivity.class);
		// Starting from a store detail fills the destination with that store.
		StoreNavigationActivity navigation = tapText(detail, detail.getString(R.string.go_to_navigation), StoreNavigationActivity.class);
		assertEquals("Burger Place", text(navigation, R.id.toWhere));
		UpAndAnalyticsTest.assertUp(navigation, AvmStoreDetailActivity.class);
		pick(navigation, R.id.fromWhere, "Adidas", AvmStoreListActivity.class);
		// Swap exchanges the two ends, so the route now starts upstairs and its first floor offers
		// only the way down.
		tapText(navigation, "Swap");
		assertEquals("Burger Place", text(navigation, R.id.fromWhere));

		ShortestPathActivity route = tapText(navigation, navigation.getString(R.string.go_to_navigation), ShortestPathActivity.class);
		waitFor(() -> text(route, R.id.explanationTextView).length() > 0);
		assertEquals(route.getString(R.string.startPointEndEscalatorDownstairs), text(route, R.id.explanationTextView));
		assertEquals(View.VISIBLE, route.findViewById(R.id.downButton).getVisibility());
	}

	@Test
	public void aStoreToServiceRouteOnOneFloor() {
		ServiceNavigationActivity navigation = fromNavigationMenu(1, ServiceNavigationActivity.class);
		pick(navigation, R.id.fromWhere, "Electro World", AvmStoreListActivity.class);
		// With no destination picked, nothing is started and the missing_field toast is shown
		// instead.
		tapText(navigation, navigation.getString(R.string.go_to_navigation));
		assertNull(shadowOf(navigation).getNextStartedActivity());
		assertEquals(navigation.getString(R.string.missing_field), toastText());

		pick(navigation, R.id.toWhere, "Toilets", AvmHizmetListActivity.class);
		ShortestPathActivity route = tapText(navigation, navigation.getString(R.string.go_to_navigation), ShortestPathActivity.class);
		// The chosen service travels as EndServiceId; 2 is the id the Toilets row gives.
		assertEquals(2, route.getIntent().getIntExtra("EndServiceId", 0));
		waitFor(() -> text(route, R.id.explanationTextView).length() > 0);
		// Both ends are on one floor, so neither floor button is shown.
		assertEquals(route.getString(R.string.startEndPoint), text(route, R.id.explanationTextView));
		assertEquals(View.INVISIBLE, route.findViewById(R.id.upButton).getVisibility());
		assertEquals(View.INVISIBLE, route.findViewById(R.id.downButton).getVisibility());
		// The toilets stand at (700, 450) in the data, drawn at half on device type 1.
		assertMarkerEndsAt(route, 350, 225);
		UpAndAnalyticsTest.assertUp(route, ServiceNavigationActivity.class);
	}

	@Test
	public void aFailedRouteShowsTheErrorNotice() {
		ServiceNavigationActivity navigation = fromNavigationMenu(1, ServiceNavigationActivity.class);
		pick(navigation, R.id.fromWhere, "Electro World", AvmStoreListActivity.class);
		pick(navigation, R.id.toWhere, "Toilets", AvmHizmetListActivity.class);
		// The failure is switched on only after both ends are picked, so the lists still load and
		// only the route request fails.
		ContentServer.setFailing(true);
		ShortestPathActivity route = tapText(navigation, navigation.getString(R.string.go_to_navigation), ShortestPathActivity.class);
		// The route request fails in the background, so the test waits for the toast to appear.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(route.getString(R.string.something_go_wrong), toastText());
	}

	@Test
	public void thePickerShowsEachStoresOwnFloorAndGivesTheStoreTyped() {
		openList("Stores", AvmStoreListActivity.class);
		StoreNavigationActivity navigation = fromNavigationMenu(0, StoreNavigationActivity.class);
		tap(navigation, R.id.fromWhere);
		ListActivity list = Robolectric.buildActivity(AvmStoreListActivity.class, shadowOf(navigation).getNextStartedActivityForResult().intent).setup().get();
		ListAdapter stores = list.getListAdapter();
		// Builds the Adidas row, then passes it as the recycled view for Iris Optik; the empty
		// floor text proves a reused row does not keep Adidas' floor.
		View row = stores.getView(positionOf(list, "Adidas"), null, list.getListView());
		row = stores.getView(positionOf(list, "Iris Optik"), row, list.getListView());
		assertEquals("", ((TextView) row.findViewById(R.id.storeFloorNoTextView)).getText().toString());

		((EditText) list.findViewById(R.id.storeListSearchView)).setText("bu");
		// Typing "bu" filters asynchronously down to a single store, which the tap at position 0
		// picks.
		waitFor(() -> stores.getCount() == 1);
		tapRow(list, 0);
		// The picker answers with result code 3, which is what the navigation screen receives.
		assertEquals(3, shadowOf(list).getResultCode());
	}

	/**
	 * Entry 0 of the navigation dialog leads to store navigation and entry 1 to service
	 * navigation, as the tests use them.
	 */
	private static <T extends Activity> T fromNavigationMenu(int item, Class<T> next) {
		AvmActivity hub = openHub();
		tap(hub, R.id.yonbulmaButton);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return follow(hub, next);
	}

	/** Picks an end from the list the button opens, which answers with the chosen id. */
	private static void pick(Activity navigation, int button, String row, Class<? extends ListActivity> listType) {
		tap(navigation, button);
		ShadowActivity.IntentForResult request = shadowOf(navigation).getNextStartedActivityForResult();
		// Clears the same start from the plain started-activity queue, so later reads of that
		// queue see only later starts.
		shadowOf(navigation).getNextStartedActivity();
		ListActivity list = Robolectric.buildActivity(listType, request.intent).setup().get();
		// The list loads asynchronously; picking before any row exists would find no position.
		waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);
		tapRow(list, positionOf(list, row));
		// A picked row must finish the list; only then are its result code and intent final.
		assertTrue(list.isFinishing());
		shadowOf(navigation).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Runs the marker's animation to its end, where its centre must stand on this point of the floor image. */
	private static void assertMarkerEndsAt(ShortestPathActivity route, float x, float y) {
		View marker = route.findViewById(R.id.routeMarker);
		ImageView floor = (ImageView) route.findViewById(R.id.floorPlanImage);
		Animation animation = marker.getAnimation();
		// The parent size passed in is the floor image's, since the marker moves over it.
		animation.initialize(marker.getWidth(), marker.getHeight(), floor.getWidth(), floor.getHeight());
		// Starting at 0 makes a transformation taken at the duration hint the final one.
		animation.setStartTime(0);
		Transformation end = new Transformation();
		animation.getTransformation(animation.computeDurationHint(), end);
		float[] shift = new float[9];
		end.getMatrix().getValues(shift);
		float[] point = { x, y };
		// The image matrix carries a point from the floor image's own pixels to view coordinates,
		// including the image's scaling.
		floor.getImageMatrix().mapPoints(point);
		// The marker's centre is its layout position plus the animation's translation plus half
		// its size; a tolerance of 1.5 pixels allows for rounding.
		assertEquals(point[0], marker.getLeft() + shift[Matrix.MTRANS_X] + marker.getWidth() / 2f, 1.5f);
		assertEquals(point[1], marker.getTop() + shift[Matrix.MTRANS_Y] + marker.getHeight() / 2f, 1.5f);
	}

	/**
	 * A floor change redraws asynchronously; the changed explanation text is the sign that the
	 * next floor is shown.
	 */
	private static void showNextFloor(ShortestPathActivity route, int button) {
		String before = text(route, R.id.explanationTextView);
		tap(route, button);
		waitFor(() -> !text(route, R.id.explanationTextView).equals(before));
	}
}
