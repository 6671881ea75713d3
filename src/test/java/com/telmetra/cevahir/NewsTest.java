/*
 * Checks the news list, which merges events and promotions into one list, and their detail
 * screens, against the fixed content that ContentServer serves. titles reads the shown rows
 * through the rows helper, by each GuncelItem's title.
 */
package com.telmetra.cevahir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telmetra.cevahir.model.GuncelItem;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import mallcms.ContentServer;

/** The news list and the event and promotion details. */
public class NewsTest extends AppTestBase {

	@Test
	public void eventsAndPromotionsAreMergedNewestFirst() {
		AvmGuncelListActivity news = openList("News", AvmGuncelListActivity.class);
		// Events and promotions come in one interleaved order rather than grouped by kind: "30%
		// off at Adidas" is a promotion sitting between two events.
		assertEquals(Arrays.asList("Mall sale days", "Kids workshop", "30% off at Adidas", "Summer concert", "Coffee week"), titles(news));
	}

	@Test
	public void onAServerFailureTheStoredNewsAreShownWithTheNotice() {
		// The first open stores the news locally, so the failing second open still has five items
		// to show.
		openList("News", AvmGuncelListActivity.class);
		ContentServer.setFailing(true);
		AvmGuncelListActivity news = openList("News", AvmGuncelListActivity.class);
		assertEquals(5, titles(news).size());
		assertEquals(news.getString(R.string.something_go_wrong), toastText());
	}

	@Test
	public void anEventDetailWalksTheEventsAndOpensItsImage() {
		AvmGuncelListActivity news = openList("News", AvmGuncelListActivity.class);
		AvmEventDetailActivity event = tapRow(news, "Summer concert", AvmEventDetailActivity.class);
		// "Summer concert" is the last event, so the right button is disabled; events offer no
		// navigation button.
		assertFalse(event.findViewById(R.id.rightButton).isClickable());
		assertEquals(View.GONE, event.findViewById(R.id.goToNavigation).getVisibility());

		// Left walks to the previous event, and "Kids workshop" is the first, so left becomes
		// disabled and right enabled.
		tap(event, R.id.leftButton);
		assertEquals("Kids workshop", text(event, R.id.titleTextView));
		assertTrue(event.findViewById(R.id.rightButton).isClickable());
		assertFalse(event.findViewById(R.id.leftButton).isClickable());

		FullScreenImageActivity image = tap(event, R.id.detailLogoImageView, FullScreenImageActivity.class);
		assertEquals("http://shoppingmall.panel.example/offers/2_big.png", image.getIntent().getStringExtra("RequestedBigImageURL"));
	}

	@Test
	public void aPromotionOpensItsStore() {
		AvmGuncelListActivity news = openList("News", AvmGuncelListActivity.class);
		AvmPromotionDetailActivity promotion = tapRow(news, "30% off at Adidas", AvmPromotionDetailActivity.class);
		assertEquals("On all shoes.", text(promotion, R.id.explanationTextView));
		// The promotion's button opens the detail of the store it belongs to.
		AvmStoreDetailActivity store = tap(promotion, R.id.goToStoreButton, AvmStoreDetailActivity.class);
		assertEquals("Adidas", text(store, R.id.storeDetailNameTextView));
	}

	private static List<String> titles(AvmGuncelListActivity news) {
		return rows(news, GuncelItem::getTitle);
	}
}
