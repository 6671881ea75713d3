/*
 * Checks what the detail screens and the follow-us screen hand to mail, Facebook and Twitter when
 * shared. share opens a screen's share menu, picks an entry by its position and returns the intent
 * that was started. A mail result wraps the actual send intent under EXTRA_INTENT, a tweet is read
 * from the text query parameter of a view intent, and Facebook posts are read from the test
 * session's feed. A Facebook entry posts only once openFacebookSession has made a signed-in
 * session active; before that, the screen shows the share_connect toast.
 */
package com.telmetra.cevahir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.facebook.Session;
import com.telmetra.cevahir.loyalty.LoyaltyFirsatDetailActivity;
import com.telmetra.cevahir.loyalty.LoyaltyFirsatListActivity;
import com.telmetra.cevahir.loyalty.LoyaltyMainActivity;
import com.telmetra.cevahir.model.AvmEventItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sharing the details and the app by mail, Facebook and Twitter. */
public class ShareTest extends AppTestBase {
	/**
	 * Positions of the entries in each share menu.
	 */
	private static final int MAIL = 0, FACEBOOK = 1, TWITTER = 2;
	/**
	 * Longer than 120 characters, so the tweet has to cut it.
	 */
	private static final String LONG_TITLE = "A very long summer concert title that goes on and on about the bands, the stage, the lights "
			+ "and the food stands in the courtyard";

	@Test
	public void anEventIsSharedByMailFacebookAndACutTweet() {
		AvmGuncelListActivity news = openList("News", AvmGuncelListActivity.class);
		// The stored event is edited before its detail opens, so the detail reads the long title.
		AvmEventItem concert = AvmEventItem.getOne(1);
		concert.title = LONG_TITLE;
		concert.save();
		AvmEventDetailActivity event = tapRow(news, "Summer concert", AvmEventDetailActivity.class);
		View eventShare = event.findViewById(R.id.shareButton);

		Intent mail = share(event, eventShare, MAIL).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Example Mall: " + LONG_TITLE, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail body is the explanation, then the date range, then the app's signature,
		// separated by blank lines.
		assertEquals("Live music in the courtyard.\n\n 20.06.2026 - 21.06.2026 \n\n" + event.getString(R.string.sentByAndroidApp),
				mail.getStringExtra(Intent.EXTRA_TEXT));

		share(event, eventShare, FACEBOOK);
		assertEquals(event.getString(R.string.share_connect), toastText());
		Session session = openFacebookSession();
		share(event, eventShare, FACEBOOK);
		assertEquals(LONG_TITLE, session.getFeed().get(0).getString("name"));
		assertEquals("http://images.example/offers/1_big.png", session.getFeed().get(0).getString("picture"));

		// The tweet keeps the first 120 characters of the title, adds "..." and ends with two
		// spaces.
		assertEquals("#ShoppingMall " + LONG_TITLE.substring(0, 120) + "...  ", tweet(share(event, eventShare, TWITTER)));
	}

	@Test
	public void aPromotionIsSharedByMail() {
		AvmGuncelListActivity news = openList("News", AvmGuncelListActivity.class);
		AvmPromotionDetailActivity promotion = tapRow(news, "30% off at Adidas", AvmPromotionDetailActivity.class);
		View promotionShare = promotion.findViewById(R.id.shareButton);
		Intent mail = share(promotion, promotionShare, MAIL).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Example Mall: 30% off at Adidas", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("On all shoes.\n\n 01.07.2026 - 15.07.2026"));
	}

	@Test
	public void aFunPlaceIsPostedToFacebookAndTweeted() {
		Session session = openFacebookSession();
		AvmFunListActivity funs = openList("Fun & cinema", AvmFunListActivity.class);
		AvmFunDetailActivity bowling = tapRow(funs, "Bowling alley", AvmFunDetailActivity.class);
		View bowlingShare = bowling.findViewById(R.id.shareButton);
		share(bowling, bowlingShare, FACEBOOK);
		Bundle post = session.getFeed().get(0);
		// The post name differs from the row title "Bowling alley", so the post uses a different
		// text of the item.
		assertEquals("Bowling salonu", post.getString("name"));
		assertEquals("http://panel.example/funs/3_big.png", post.getString("picture"));
		assertEquals("#ShoppingMall Bowling salonu  ", tweet(share(bowling, bowlingShare, TWITTER)));
	}

	@Test
	public void aCampaignIsSharedAndFacebookAsksToConnectFirst() {
		AvmActivity hub = SignInTest.signInWithMail();
		LoyaltyMainActivity main = tap(hub, R.id.loyaltyButton, LoyaltyMainActivity.class);
		LoyaltyFirsatListActivity campaigns = tapText(main, "Campaigns", LoyaltyFirsatListActivity.class);
		LoyaltyFirsatDetailActivity campaign = tapRow(campaigns, "Double points weekend", LoyaltyFirsatDetailActivity.class);
		View campaignShare = campaign.findViewById(R.id.shareButton);
		Intent mail = share(campaign, campaignShare, MAIL).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Double points weekend", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		share(campaign, campaignShare, FACEBOOK);
		assertEquals(campaign.getString(R.string.share_connect), toastText());
		// A campaign tweet carries a different hashtag from the mall's other details.
		assertEquals("#SampleMall Double points weekend  ", tweet(share(campaign, campaignShare, TWITTER)));
	}

	@Test
	public void followUsSharesTheApp() {
		AvmFollowUsActivity followUs = openFromHub("Follow us", AvmFollowUsActivity.class);
		View followUsShare = followUs.findViewById(R.id.shareButtonFollowUs);
		Intent mail = share(followUs, followUsShare, MAIL).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("iTunes: http://play.example/apps/com.telmetra.cevahir\n"));
		share(followUs, followUsShare, FACEBOOK);
		assertEquals(followUs.getString(R.string.share_connect), toastText());
		Session session = openFacebookSession();
		share(followUs, followUsShare, FACEBOOK);
		assertEquals("Example Mall", session.getFeed().get(0).getString("caption"));
		assertEquals("#ExampleMall Example Android uygulamasını Google Play üzerinden indirebilirsiniz. http://play.example/apps/com.telmetra.cevahir",
				tweet(share(followUs, followUsShare, TWITTER)));
	}

	/**
	 * Taps the share button and chooses an entry of its menu; answers what that started. The
	 * button's id changes on its first tap, so callers look it up once.
	 */
	static Intent share(Activity activity, View button, int entry) {
		// The first click changes the button's id, which is why the view is passed in rather than
		// looked up here.
		button.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		waitFor(() -> true);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A test's own call: the user signs in to Facebook. */
	static Session openFacebookSession() {
		// The session is made active before it signs in.
		Session session = new Session(RuntimeEnvironment.getApplication());
		Session.setActiveSession(session);
		session.signIn("fb-token", SignInTest.facebookProfile());
		return session;
	}

	private static String tweet(Intent intent) {
		// A tweet is opened as a view intent; getQueryParameter hands back the text already
		// decoded from the URI.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return Uri.parse(intent.getDataString()).getQueryParameter("text");
	}
}
