/*
 * Stand-in for the camera QR scanner library (a device, not rebuilt): the text of one scan.
 */
package jim.h.common.android.zxinglib.integrator;

public class IntentResult {
	private final String contents;

	IntentResult(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}
}
