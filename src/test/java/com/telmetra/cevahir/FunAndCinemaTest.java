/*
 * Walks the fun list into the cinema list, a fun place's detail and a film's detail, checking
 * their texts and the intents each button starts. Lists fill after their data loads, so the tests
 * wait on the adapter before reading it. leftWhileLoading covers a list left before its data
 * arrived and shown again.
 */
package com.telmetra.cevahir;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;

/** Fun places, their detail, and the cinema. */
public class FunAndCinemaTest extends AppTestBase {

	@Test
	public void theCinemaEntryOfTheFunListOpensTheCinemaList() {
		AvmFunListActivity funs = openList("Fun & cinema", AvmFunListActivity.class);
		// Three rows, one of them the Cinema entry tapped below.
		assertEquals(3, funs.getListAdapter().getCount());
		AvmCinemaListActivity cinema = tapRow(funs, "Cinema", AvmCinemaListActivity.class);
		// The cinema list loads its two films after it opens, so the adapter may still be null at
		// first.
		waitFor(() -> cinema.getListAdapter() != null && cinema.getListAdapter().getCount() == 2);
	}

	@Test
	public void aFunListLeftWhileLoadingIsFilledOnReturn() throws Exception {
		assertEquals(3, leftWhileLoading("Fun & cinema", AvmFunListActivity.class).getListAdapter().getCount());
	}

	@Test
	public void aFunDetailShowsItsTextsItsStoreAndItsImage() {
		AvmFunListActivity funs = openList("Fun & cinema", AvmFunListActivity.class);
		AvmFunDetailActivity bowling = tapRow(funs, "Bowling alley", AvmFunDetailActivity.class);
		assertEquals("Bowling alley", text(bowling, R.id.titleTextView));
		assertEquals("Twelve lanes.", text(bowling, R.id.explanationTextView));

		AvmStoreDetailActivity store = tap(bowling, R.id.goToStoreButton, AvmStoreDetailActivity.class);
		assertEquals("Strike Bowling", text(store, R.id.storeDetailNameTextView));

		FullScreenImageActivity image = tap(bowling, R.id.detailLogoImageView, FullScreenImageActivity.class);
		// The detail image opens full screen with the _big image URL; the image served there is
		// 480 px wide, read through FloorPlanTest's helper.
		assertEquals("http://shoppingmall.panel.example/funs/3_big.png", image.getIntent().getStringExtra("RequestedBigImageURL"));
		assertEquals(480, FloorPlanTest.shownFloor(image).getWidth());
	}

	@Test
	public void aFilmHasItsTrailerTicketsAndPoster() {
		AvmFunListActivity funs = openList("Fun & cinema", AvmFunListActivity.class);
		AvmCinemaListActivity cinema = tapRow(funs, "Cinema", AvmCinemaListActivity.class);
		waitFor(() -> cinema.getListAdapter() != null);
		AvmCinemaDetailActivity film = tapRow(cinema, "The Long Road", AvmCinemaDetailActivity.class);
		// Show times are joined with single spaces.
		assertEquals("11:00 14:00 17:30", text(film, R.id.cinemaSeansText));

		tapText(film, "Trailer");
		VideoPlayerActivity player = follow(film, VideoPlayerActivity.class);
		assertEquals("http://media.example/trailers/1.mp4", shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());

		tapText(film, "Buy a ticket");
		// In the ticket dialog, the positive button calls the cinema and the negative one opens
		// the ticket web page.
		tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(film).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+90 212 000 00 01", call.getDataString());
		tapText(film, "Buy a ticket");
		tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("http://tickets.example/example-mall", shadowOf(film).getNextStartedActivity().getDataString());

		FullScreenImageActivity poster = tap(film, R.id.detailLogoImageView, FullScreenImageActivity.class);
		assertEquals("http://media.example/posters/1_big.png", poster.getIntent().getStringExtra("RequestedBigImageURL"));
	}
}
