/*
 * Shows one film from a mall's cinema listing, chosen by the list position and mall id the screen
 * is launched with, and offers trailer, full-size image and ticket actions. The film comes from
 * stored data for the mall, not from the network. The ticket button asks whether to phone the
 * cinema or open its ticket web page.
 */
package com.telmetra.cevahir;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.telmetra.cevahir.analytics.AnalyticsTracker;
import com.telmetra.cevahir.base.SyBaseActivity;
import com.telmetra.cevahir.model.AvmCinemaItem;
import com.telmetra.cevahir.model.AvmItem;

import java.util.List;

public class AvmCinemaDetailActivity extends SyBaseActivity{
	private AQuery aq;
	private AvmCinemaItem cinemaItem;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avm_cinema_detail);
		setReturnActivity(AvmCinemaListActivity.class);
		Bundle extras = getIntent().getExtras();
		// Both extras default to 0. The index is looked up in AvmCinemaItem.getAll for that mall,
		// so it names the film the list showed only while both lists keep the same order. An index
		// past the end throws IndexOutOfBoundsException.
		int selected_cinema_index = extras.getInt("SelectedItemIndex", 0);
		int selected_avm_id = extras.getInt("SelectedAvmId", 0);
		AvmItem avmItem = AvmItem.getOne(selected_avm_id);
		List<AvmCinemaItem> cinemaList = AvmCinemaItem.getAll(avmItem);
		cinemaItem = cinemaList.get(selected_cinema_index);
		updateCinemaItem();
	}
	
	@Override
	protected void onStart () {
		super.onStart();
		AnalyticsTracker.trackEvent(this, "Cinema Detail Visited", cinemaItem.title);
	}

	@SuppressWarnings("deprecation")
	private void updateCinemaItem() {
		aq = new AQuery(this);
		// Loads the big image with a progress view, using AQuery's memory and file caches.
		aq.id(R.id.detailLogoImageView).progress(R.id.detailLogoProgress).image(cinemaItem.big_image, true, true);
		aq.id(R.id.cinemaTitleText).text(cinemaItem.title);
		aq.id(R.id.cinemaGenreText).text(cinemaItem.genre);
		aq.id(R.id.cinemaDirectorText).text(cinemaItem.director);
		aq.id(R.id.cinemaCastText).text(cinemaItem.casting);
		aq.id(R.id.cinemaExplanationText).text(cinemaItem.explanation);
		aq.id(R.id.cinemaSeansText).text(cinemaItem.seans);
	}
	
	public void goToTrailerButtonClicked(View v) {
		// When offline only the no-internet notice is shown. When online the video screen receives
		// the film's cinemaid as SelectedItemId.
		if (!isOnline()) callNoInternetCondition();
		else {
			Intent videoIntent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
			videoIntent.putExtra("SelectedItemId", cinemaItem.cinemaid);
			startActivity(videoIntent);
		}
	}
	
	public void goToFullScreenView(View v) {
		// A null or empty big image URL opens nothing.
		if (cinemaItem.big_image != null && cinemaItem.big_image.length() > 0)
			super.openBigImage(cinemaItem.big_image, false);
	}
	
	private void callCinema() {
		String uri = "tel:" +  cinemaItem.avmitem.cinema_phone;
	    // ACTION_CALL places the call directly instead of opening the dialer, which Android allows
	    // only with the CALL_PHONE permission.
	    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(uri)));
	}


	
	public void goToBuyTicketButtonClicked(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.askcallormybilet))
				.setCancelable(true)
				.setPositiveButton(getResources().getString(R.string.call_cinema),
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog, final int id) {
								callCinema();
							}
						})
				.setNegativeButton(getResources().getString(R.string.open_mybilet),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								if (!isOnline()) {
									callNoInternetCondition();
								} else {
									// The ticket page opens only when the mall has a non-empty
									// buy_ticket URL; otherwise the tap does nothing.
									if (cinemaItem.avmitem.buy_ticket != null && cinemaItem.avmitem.buy_ticket.length() > 0)
										startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(cinemaItem.avmitem.buy_ticket)));
								}
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
