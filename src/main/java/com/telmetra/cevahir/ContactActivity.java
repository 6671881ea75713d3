/*
 * Shows one mall's name, address, phone and mail, and turns taps on them into a phone call, a mail
 * chooser or a map route. onCreate looks the mall up once and keeps it in avmItem. Each tap
 * handler reads that field, so the handlers rely on onCreate having run first.
 */
package com.telmetra.cevahir;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.telmetra.cevahir.base.SyBaseActivity;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.support.AccurateLocation;

/**
 * The contact data of the mall given by SelectedAvmId: calling it, mailing it and directions to it
 * from the best location the device knows.
 */
public class ContactActivity extends SyBaseActivity {
	private AvmItem avmItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReturnActivity(AvmActivity.class);
		setContentView(R.layout.contact);

		// The extras must be present; a missing SelectedAvmId key reads as 0 through getInt.
		avmItem = AvmItem.getOne(getIntent().getExtras().getInt("SelectedAvmId"));
		AQuery aq = new AQuery(this);
		aq.id(R.id.nameTextView).text(avmItem.name);
		aq.id(R.id.addressTextView).text(avmItem.address);
		aq.id(R.id.phoneTextView).text(avmItem.phone);
		aq.id(R.id.mailTextView).text(avmItem.mail);
	}

	public void callTapped(View v) {
		// The stored phone text goes into the tel: URI unchanged.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + avmItem.phone)));
	}

	public void mailTapped(View v) {
		Intent msg = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type offers the chooser mail apps; the mall name becomes the subject.
		msg.setType("message/rfc822");
		msg.putExtra(Intent.EXTRA_EMAIL, new String[] { avmItem.mail });
		msg.putExtra(Intent.EXTRA_SUBJECT, avmItem.name);
		startActivity(Intent.createChooser(msg, getString(R.string.sendMail)));
	}

	/**
	 * Directions start at the best last known fix of any enabled provider.
	 */
	public void directionsTapped(View v) {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location bestLocation = null;
		// getProviders(true) lists only enabled providers. A provider with no stored fix gives
		// null and is skipped. isBetterLocation compares each candidate with the best so far,
		// which is null on the first hit.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && AccurateLocation.isBetterLocation(location, bestLocation)) {
				bestLocation = location;
			}
		}

		// No enabled provider had a fix, so there is no start point for a route.
		if (bestLocation == null) {
			callNoGPSCondition();
		} else {
			// saddr is the device's latitude,longitude and daddr the mall's. For example, a fix at
			// 41.1, 29.0 gives saddr=41.1,29.0.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + bestLocation.getLatitude() + ","
					+ bestLocation.getLongitude() + "&daddr=" + avmItem.latitude + "," + avmItem.longitude)));
		}
	}
}
