package com.telmetra.cevahir;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.telmetra.cevahir.base.SyBaseActivity;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.model.FloorItem;
import com.telmetra.cevahir.model.shortestpath.FloorSP;
import com.telmetra.cevahir.model.shortestpath.ShortestPath;
import com.telmetra.cevahir.support.AnimationPack;
import com.telmetra.cevahir.thirdparty.http.AsyncHttpResponseHandler;
import com.telmetra.cevahir.thirdparty.http.RequestParams;
import com.telmetra.cevahir.workers.AvmJSONParser;
import com.telmetra.cevahir.workers.SyHttpClient;

/**
 * Shows the route the content server finds, floor by floor: the floor image with the route drawn on
 * it, the text for that floor, the up and down buttons and the marker moving along the route.
 * StarterActivity 7 brings StartStoreId and EndServiceId, 8 brings StartStoreId and EndStoreId.
 */
public class ShortestPathActivity extends SyBaseActivity {
	private static final int AVM_ID = 1;

	private AQuery aq;
	private ShortestPath shortestPath;
	private AnimationPack animationPack;
	private int currentFloor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shortest_path);
		aq = new AQuery(this);

		Bundle extras = getIntent().getExtras();
		RequestParams params = new RequestParams();
		params.put("device", Integer.toString(getSharedPreferences("AppSettings", MODE_PRIVATE).getInt("DeviceType", 1)));
		params.put("id", String.valueOf(AVM_ID));
		params.put("start", String.valueOf(extras.getInt("StartStoreId")));
		if (extras.getInt("StarterActivity") == 7) {
			setReturnActivity(ServiceNavigationActivity.class);
			params.put("endservice", String.valueOf(extras.getInt("EndServiceId")));
		} else {
			setReturnActivity(StoreNavigationActivity.class);
			params.put("endstore", String.valueOf(extras.getInt("EndStoreId")));
		}

		SyHttpClient.get(getApplicationContext(), "/json/shortestpath", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				shortestPath = new AvmJSONParser().parseShortestPathResponse(response, AVM_ID);
				if (shortestPath == null) {
					onFailure(null, response);
					return;
				}
				// The marker and the floor image share the frame's origin, so the frame is the
				// "screen" the animation is laid out on. Posted to the frame, the sizes of the frame
				// and the marker are read once the screen is laid out, however early this answer is.
				final View frame = findViewById(R.id.floorPlanImage);
				frame.post(new Runnable() {
					@Override
					public void run() {
						animationPack = new AnimationPack(ShortestPathActivity.this, shortestPath, AVM_ID, frame.getWidth(), frame.getHeight());
						showFloor(shortestPath.initial_floor_number);
					}
				});
			}

			@Override
			public void onFailure(Throwable e, String response) {
				aq.id(R.id.fullScreenProgress).gone();
				callSomethingGoWrong();
			}
		});
	}

	public void upButtonClicked(View v) {
		showFloor(currentFloor + 1);
	}

	public void downButtonClicked(View v) {
		showFloor(currentFloor - 1);
	}

	/**
	 * floor is 1-based, as AnimationPack counts; its FloorSP names the floor whose image is shown.
	 */
	private void showFloor(final int floor) {
		currentFloor = floor;
		FloorSP floorSP = shortestPath.floorSPArray.get(floor - 1);
		FloorItem shownFloor = null;
		for (FloorItem floorItem : AvmItem.getOne(AVM_ID).flooritems()) {
			if (floorItem.floor_no == floorSP.floor_no) {
				shownFloor = floorItem;
			}
		}

		aq.id(R.id.floorPlanImage).progress(R.id.fullScreenProgress).image("http://mallcms.example" + shownFloor.getImageByLanguage(), true, true, 0, 0, new BitmapAjaxCallback() {
			@Override
			public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				if (bm == null) {
					return;
				}
				Bitmap route = bm.copy(Bitmap.Config.ARGB_8888, true);
				View marker = findViewById(R.id.routeMarker);
				animationPack.setImageDimensions(route.getWidth(), route.getHeight(), marker.getWidth(), marker.getHeight());
				int text = animationPack.updateCanvas(new Canvas(route), floor);
				iv.setImageBitmap(route);
				aq.id(R.id.explanationTextView).text(text);
				showButton(R.id.upButton, animationPack.whatToDoWithUpButton(floor));
				showButton(R.id.downButton, animationPack.whatToDoWithDownButton(floor));

				marker.clearAnimation();
				if (animationPack.isAnimationCreated()) {
					marker.setVisibility(View.VISIBLE);
					marker.startAnimation(animationPack.getAnimationSet());
				} else {
					marker.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * todo is {visibility, drawable id or -1}, as AnimationPack answers it.
	 */
	private void showButton(int id, int[] todo) {
		Button button = (Button) findViewById(id);
		button.setVisibility(todo[0]);
		if (todo[1] != -1) {
			button.setCompoundDrawablesWithIntrinsicBounds(0, todo[1], 0, 0);
		}
	}
}
