/*
 * Shows a plain text toast from any context: short with show, long with showLong.
 */
package com.telmetra.cevahir.support;

import android.content.Context;
import android.widget.Toast;

public class SyToaster {
	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
