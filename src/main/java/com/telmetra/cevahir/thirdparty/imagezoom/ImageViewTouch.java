package com.telmetra.cevahir.thirdparty.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;

/**
 * The image zoom library's zoomable view under the project's package, with the call that shows a
 * new bitmap turned by the given degrees.
 */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With reset, the bitmap is shown whole again; without it, the current zoom and position stay.
	 */
	public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
		if (rotation != 0) {
			Matrix rotate = new Matrix();
			rotate.setRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, true);
		}
		setImageBitmap(bitmap, reset ? null : getDisplayMatrix(), ZOOM_INVALID, ZOOM_INVALID);
	}
}
