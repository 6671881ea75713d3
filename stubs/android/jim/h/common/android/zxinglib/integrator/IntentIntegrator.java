/*
 * Stand-in for the camera QR scanner library (a device, not rebuilt). initiateScan starts the scan
 * screen for result with request code 195543262; whoever plays the camera (a test) hands back
 * RESULT_OK with the scanned text in the "SCAN_RESULT" extra, and parseActivityResult reads it.
 */
package jim.h.common.android.zxinglib.integrator;

import android.app.Activity;
import android.content.Intent;

public class IntentIntegrator {
	public static final int REQUEST_CODE = 195543262;
	public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	public static final String SCAN_RESULT = "SCAN_RESULT";

	public static void initiateScan(Activity activity, int layoutResId, int viewFinderViewResId, int previewViewResId, boolean useFrontLight) {
		activity.startActivityForResult(new Intent(ACTION_SCAN), REQUEST_CODE);
	}

	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE) {
			return null;
		}
		return new IntentResult(resultCode == Activity.RESULT_OK && intent != null ? intent.getStringExtra(SCAN_RESULT) : null);
	}
}
