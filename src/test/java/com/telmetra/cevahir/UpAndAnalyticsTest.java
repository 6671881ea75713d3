/*
 * Checks Up navigation on each screen and the analytics hits the screens send. openList opens a
 * hub list and tapRow opens a row by its text, so one test walks stores, store detail, categories,
 * a category's stores, news, a promotion and its store, galleries and a gallery, and the login
 * screen. assertUp presses Home on each and checks where the started intent goes. Tracker hits are
 * read back from the log under the tag "Tracker".
 */
package com.telmetra.cevahir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telmetra.cevahir.loyalty.CmsLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Up returns to each screen's return activity, and analytics reach the app's tracker. */
public class UpAndAnalyticsTest extends AppTestBase {

	@Test
	public void upReturnsToEachScreensReturnActivity() {
		AvmStoreListActivity stores = openList("Stores", AvmStoreListActivity.class);
		assertUp(stores, AvmActivity.class);
		AvmStoreDetailActivity detail = tapRow(stores, "Adidas", AvmStoreDetailActivity.class);
		assertUp(detail, AvmStoreListActivity.class);
		// The category list is opened from the store list's menu, yet its Up goes to the hub, not
		// back to the store list.
		shadowOf(stores).clickMenuItem(1);
		AvmCategoryListActivity categories = follow(stores, AvmCategoryListActivity.class);
		assertUp(categories, AvmActivity.class);
		AvmStoreListActivity shoes = tapRow(categories, "Shoes", AvmStoreListActivity.class);
		assertUp(shoes, AvmCategoryListActivity.class);

		AvmGuncelListActivity news = openList("News", AvmGuncelListActivity.class);
		AvmPromotionDetailActivity promotion = tapRow(news, "30% off at Adidas", AvmPromotionDetailActivity.class);
		assertUp(promotion, AvmGuncelListActivity.class);
		// The store detail reached from a promotion returns to that promotion, not to the store
		// list.
		assertUp(tap(promotion, R.id.goToStoreButton, AvmStoreDetailActivity.class), AvmPromotionDetailActivity.class);

		AvmGalleryListActivity galleries = openList("Gallery", AvmGalleryListActivity.class);
		assertUp(tapRow(galleries, "Concerts", ImageGalleryActivity.class), AvmGalleryListActivity.class);

		assertUp(tap(startApp(), R.id.cmsLogin, CmsLoginActivity.class), MainActivity.class);
	}

	@Test
	public void screensSendTheirEventsThroughTheAppsTracker() {
		openList("Stores", AvmStoreListActivity.class);
		String hits = ShadowLog.getLogsForTag("Tracker").toString();
		// Opening the app logs an App Opened hit with the app's category, and the store list adds
		// its own hit.
		assertTrue(hits.contains("category=ShoppingMall - Android, action=App Opened, label=App Opened"));
		assertTrue(hits.contains("action=Store List Visited, label=Store List Viewed"));
	}

	static void assertUp(Activity screen, Class<? extends Activity> returnActivity) {
		shadowOf(screen).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(screen).getNextStartedActivity();
		assertEquals(returnActivity.getName(), up.getComponent().getClassName());
		// The flags must be exactly CLEAR_TOP and SINGLE_TOP, so the existing return screen is
		// brought back instead of stacking a new copy.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, up.getFlags());
	}
}
