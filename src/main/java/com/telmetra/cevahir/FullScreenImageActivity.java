/*
 * Downloads the image whose URL arrives in the RequestedBigImageURL extra and shows it in a
 * zoomable view that fills the screen, with a progress view while it loads. The full-screen flag
 * and the hidden action bar take effect before the layout is set.
 */
package com.telmetra.cevahir;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.telmetra.cevahir.base.SyBaseActivity;
import com.telmetra.cevahir.thirdparty.imagezoom.ImageViewTouch;

/**
 * Shows the image at the RequestedBigImageURL extra full screen, zoomable.
 */
public class FullScreenImageActivity extends SyBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();
		setContentView(R.layout.floor_plan);

		String url = getIntent().getExtras().getString("RequestedBigImageURL");
		// The two true flags use AQuery's memory and file caches, with no target width and no
		// fallback image. The callback replaces AQuery's own display of the bitmap.
		new AQuery(this).id(R.id.floorPlanImage).progress(R.id.fullScreenProgress).image(url, true, true, 0, 0, new BitmapAjaxCallback() {
			@Override
			public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				// A failed download gives a null bitmap and leaves the view as it was. A loaded
				// one is shown unrotated and reset to fit whole.
				if (bm != null) {
					((ImageViewTouch) iv).setImageBitmapReset(bm, 0, true);
				}
			}
		});
	}
}
