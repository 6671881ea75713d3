/*
 * Base for full-screen floor-plan screens. onCreate checks connectivity, hides the status bar and
 * action bar, and loads the floor_plan layout. Subclasses supply setImageAndPinsInFloor and
 * calculateLocations, then call showFloorWithRelatedLocations. That method downloads the floor
 * image with AQuery, draws a pin on a copy at each location's pixel coordinates, and hands the
 * result to the zoomable image view.
 */
package com.telmetra.cevahir.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.telmetra.cevahir.R;
import com.telmetra.cevahir.model.FloorItem;
import com.telmetra.cevahir.model.LocationItem;
import com.telmetra.cevahir.thirdparty.imagezoom.ImageViewTouch;

import java.util.List;

public abstract class SyBaseFloorActivity extends SyBaseActivity implements View.OnClickListener{

	protected ImageViewTouch floorPlanImageView;
	/**
	 * Read by setNameLayout, so it must be set before showFloorWithRelatedLocations runs; a null
	 * value leaves the label empty.
	 */
	protected String nameOfItem;
	/**
	 * A new AQuery is created on every showFloorWithRelatedLocations call.
	 */
	private AQuery aq;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		//NO INTERNET CONDITION
		if(!isOnline()){
			super.callNoInternetCondition();

			// finish() only schedules the close, so the window flags and layout below are still
			// applied.
			finish();
		}

		// Both flags are set before setContentView so the plan fills the whole screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();

		setContentView(R.layout.floor_plan);
		
	}
	
	@Override
	public void onContentChanged(){
		super.onContentChanged();

	}
	
	@Override
	public void onClick(View v){}
	
	protected void setNameLayout(){
		TextView nameTextView = (TextView) findViewById(R.id.itemNameTextView);
		nameTextView.setText(this.nameOfItem);
	}
	
	protected abstract void setImageAndPinsInFloor(final Integer floorId);
	
	protected abstract void calculateLocations();

	protected void showFloorWithRelatedLocations(final FloorItem floorItem, final List<LocationItem> relatedLocations) {
		setNameLayout();	
		// The path from getImageByLanguage is appended directly to the host, so it has to carry
		// its own leading slash.
		String requestURL = "http://mallcms.example" + floorItem.getImageByLanguage();

		aq= new AQuery(this);
        // The fullScreenProgress view is shown while loading, and the custom callback decides what
        // ends up in the image view.
        aq.id(R.id.floorPlanImage).progress(R.id.fullScreenProgress).image(requestURL, true, true, 0, 0, new BitmapAjaxCallback() {

            @Override
            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                // image could not be loaded
                if (bm == null) {
                    // With no bitmap the view is left as it was and no pins are drawn.
                    return;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                
                // Canvas can only draw on a mutable bitmap, so a mutable ARGB_8888 copy of the
                // download is the drawing target.
                Bitmap bmOverlay = bm.copy(Bitmap.Config.ARGB_8888, true);

                Canvas canvas = new Canvas(bmOverlay);
                canvas.drawBitmap(bm, new Matrix(), null);

                for(LocationItem locationItem : relatedLocations) {
                    Bitmap pin_image = BitmapFactory.decodeResource(getResources(),  R.drawable.pin, options);
                    int width_offset = pin_image.getWidth()/2;
                    int height_offset = pin_image.getHeight();
                    // The pin's bottom centre sits on the location, e.g. a 40x60 pin at (100, 200)
                    // is drawn into the rectangle (80, 140)-(120, 200).
                    canvas.drawBitmap(pin_image, null, new Rect(locationItem.x - width_offset, locationItem.y - height_offset, locationItem.x + width_offset, locationItem.y), null);
                }

                ((ImageViewTouch)iv).setImageBitmapReset(bmOverlay, 0, true);
            }
        });
	}
	
}
