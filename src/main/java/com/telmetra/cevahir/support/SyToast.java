package com.telmetra.cevahir.support;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A long toast drawn with the given layout, whose root is the TextView that shows the text.
 */
public class SyToast {
	private final Activity activity;
	private final String text;
	private final int layout;

	public SyToast(Activity activity, String text, int layout) {
		this.activity = activity;
		this.text = text;
		this.layout = layout;
	}

	public void showWithOptions() {
		TextView view = (TextView) activity.getLayoutInflater().inflate(layout, null);
		view.setText(text);
		Toast toast = new Toast(activity.getApplicationContext());
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}
