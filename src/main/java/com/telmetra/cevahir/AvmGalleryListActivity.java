/*
 * Lists a record's image and video galleries under section header rows, fetched from
 * /json/galleries. When the fetch fails or there is no connection, it reads them from the database
 * instead. Both paths build one flat list with a header before each group and record where each
 * group starts, so a tap can turn a list position into an index within its own group. onStop sets
 * isCancelledConnection so late answers are ignored. onRestart clears it and loads again if no
 * adapter was built.
 */
package com.telmetra.cevahir;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.telmetra.cevahir.adapter.GalleryArrayAdapter;
import com.telmetra.cevahir.base.SyBaseListActivity;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.model.GalleryItem;
import com.telmetra.cevahir.model.ImageGalleryItem;
import com.telmetra.cevahir.model.SectionItem;
import com.telmetra.cevahir.model.VideoGalleryItem;
import com.telmetra.cevahir.thirdparty.http.AsyncHttpResponseHandler;
import com.telmetra.cevahir.thirdparty.http.RequestParams;
import com.telmetra.cevahir.workers.AvmJSONParser;
import com.telmetra.cevahir.workers.SyHttpClient;

import java.util.ArrayList;
import java.util.List;

public class AvmGalleryListActivity extends SyBaseListActivity {

	// Members
	protected int selected_id;
	protected GalleryArrayAdapter adapter;
	protected boolean isCancelledConnection;

	private List<GalleryItem> galleryList;

	/**
	 * Position of the first image gallery in galleryList, or -1 while none has been placed;
	 * videoStartIndex works the same way for videos.
	 */
	private int imageStartIndex = -1;
	private int videoStartIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setReturnActivity(AvmActivity.class);
		setContentView(R.layout.gallery_list);
		selected_id = getIntent().getExtras().getInt("SelectedAvmId");

		isCancelledConnection = false;

		startSpinner();
		downloadAndSetGalleries();
	}

	@Override
	protected void onStart() {

		// Refreshes rows built earlier before the screen shows again.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Answers arriving after this are dropped by the download callbacks.
		isCancelledConnection = true;
		stopSpinner();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// An answer skipped while the screen was stopped is asked for again.
		isCancelledConnection = false;
		if (adapter == null) {
			startSpinner();
			downloadAndSetGalleries();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		GalleryItem item = galleryList.get(position);

		if (item.isImageGallery()) {
			Intent intent = new Intent(getApplicationContext(),
					ImageGalleryActivity.class);
			intent.putExtra("SelectedAvmId", selected_id);
			// Subtracting the start index turns the list position into an index within that group;
			// for example, position 2 with imageStartIndex 1 gives index 1.
			intent.putExtra("SelectedItemIndex", position - imageStartIndex);
			startActivity(intent);
		} else if (item.isVideoGallery()) {
			Intent intent = new Intent(getApplicationContext(),
					AvmVideoGalleryListActivity.class);
			intent.putExtra("SelectedAvmId", selected_id);
			intent.putExtra("SelectedItemIndex", position - videoStartIndex);
			startActivity(intent);
		}
	}

	protected String getUrl() {
		return "/json/galleries";
	}

	protected RequestParams getRequestParams() {
		// The device value comes from the DeviceType setting, with 1 when unset, and is sent as
		// text.
		SharedPreferences prefs = getSharedPreferences(
				"AppSettings", 0);
		RequestParams params = new RequestParams();
		params.put("device",
				Integer.toString(prefs.getInt("DeviceType",
						1)));
		params.put("id", String.valueOf(selected_id));
		return params;
	}

	protected void retrieveFromDatabase() {
		AvmItem avm = AvmItem.getOne(selected_id);
		galleryList = new ArrayList<GalleryItem>();

		List<ImageGalleryItem> imageGalleries = avm.imagegalleryitems();
		List<VideoGalleryItem> videoGalleries = avm.videogalleryitems();

		// Each non-empty group gets a header row first, and its start index is taken after the
		// header is added. Example: 2 image and 3 video galleries give [header, I0, I1, header,
		// V0, V1, V2] with start indexes 1 and 4.
		if (imageGalleries.size() > 0) {
			galleryList
					.add(new SectionItem(getString(R.string.image_galleries)));
			imageStartIndex = galleryList.size();
			galleryList.addAll(imageGalleries);
		}

		if (videoGalleries.size() > 0) {
			galleryList
					.add(new SectionItem(getString(R.string.video_galleries)));
			videoStartIndex = galleryList.size();
			galleryList.addAll(videoGalleries);
		}

		adapter = new GalleryArrayAdapter(this, galleryList);
		setListAdapter(adapter);
	}

	protected void parseResponse(String response) {
		AvmJSONParser jsonParser = new AvmJSONParser();
		galleryList = jsonParser.parseAvmGalleryResponse(response, selected_id);

		boolean imageGalleryExists = false;
		boolean videoGalleryExists = false;

		// Insert a section header before the first image and the first video gallery
		for (int i = 0; i < galleryList.size(); i++) {
			// Inserting at i pushes the gallery to i+1, where the next pass meets it again and
			// skips it because the flag is now set.
			if (!imageGalleryExists && galleryList.get(i).isImageGallery()) {
				galleryList.add(i,
						new SectionItem(getString(R.string.image_galleries)));
				imageGalleryExists = true;
				imageStartIndex = i + 1;
			} else if (!videoGalleryExists && galleryList.get(i).isVideoGallery()) {
				galleryList.add(i,
						new SectionItem(getString(R.string.video_galleries)));
				videoStartIndex = i + 1;
				// Stops after the video header. Example: [I, I, V] becomes [header, I, I, header,
				// V] with start indexes 1 and 4.
				break;
			}
		}

		adapter = new GalleryArrayAdapter(this, galleryList);
		setListAdapter(adapter);
	}

	protected void downloadAndSetGalleries() {
		if (isOnline()) {
			SyHttpClient.get(getApplicationContext(), getUrl(), getRequestParams(),
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {
							// While the flag is set the answer is ignored and the spinner stays as
							// onStop left it.
							if (!isCancelledConnection) {
								stopSpinner();
								parseResponse(response);
							}
						}

						@Override
						public void onFailure(Throwable e, String response) {
							if (!isCancelledConnection) {
								stopSpinner();
								// A failed download falls back to the stored galleries and then
								// shows the error notice.
								retrieveFromDatabase();
								callSomethingGoWrong();
							}
						}
					});
		} else {
			callNoInternetCondition();
			// Without a connection, the stored galleries are shown right away.
			retrieveFromDatabase();
			stopSpinner();
		}
	}

}
