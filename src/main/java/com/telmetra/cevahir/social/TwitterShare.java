package com.telmetra.cevahir.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a new tweet with the given text, in the Twitter app or the browser.
 */
public class TwitterShare {
	private final Activity activity;

	public TwitterShare(Activity activity) {
		this.activity = activity;
	}

	public void startShare(String text) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text))));
	}
}
