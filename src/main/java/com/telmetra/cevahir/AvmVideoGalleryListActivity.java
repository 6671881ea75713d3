/*
 * Lists the videos of one gallery of a mall; SelectedItemIndex picks the gallery from the mall's
 * gallery list. Tapping a row opens that video's YouTube watch page with ACTION_VIEW when the
 * device is online, and shows the no-internet handling otherwise.
 */
package com.telmetra.cevahir;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.telmetra.cevahir.adapter.VideoArrayAdapter;
import com.telmetra.cevahir.base.SyBaseListActivity;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.model.VideoGalleryItem;
import com.telmetra.cevahir.model.VideoItem;

import java.util.List;

public class AvmVideoGalleryListActivity extends SyBaseListActivity {

	protected int selected_avm_id;
	
	/**
	 * Index into the mall's videogalleryitems list; it must be in range, or retrieveVideos throws.
	 */
	protected int selected_index;
	
	private List<VideoItem> videoList;
	
	protected VideoArrayAdapter adapter;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        setReturnActivity(AvmGalleryListActivity.class);
        setContentView(R.layout.image_and_text_list);
               
        Bundle extras = getIntent().getExtras();
        selected_avm_id = extras.getInt("SelectedAvmId");
        selected_index = extras.getInt("SelectedItemIndex");
        
        startSpinner();
        retrieveVideos();
    }
		
	@Override
	protected void onStart() {
		// Refreshes the rows each time the screen comes back, once the adapter exists.
		if(adapter!=null) {
			adapter.notifyDataSetChanged();
		}
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		stopSpinner();
	}	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position is used directly as an index into videoList.
		VideoItem item = videoList.get(position);
		
		if(!isOnline()) {
			callNoInternetCondition();			
		}
		else {
			final Intent intent = new Intent(Intent.ACTION_VIEW, 
					 Uri.parse("http://www.youtube.com/watch?v=" + item.videoid));
			
			startActivity(intent);
		}		
	}	
	
    /**
     * Reads the mall and its galleries from stored data synchronously, so the spinner started in
     * onCreate is stopped as soon as the adapter is set.
     */
    protected void retrieveVideos() {
    	AvmItem avm = AvmItem.getOne(selected_avm_id);
    	List<VideoGalleryItem> videoGalleries= avm.videogalleryitems();
    	
    	videoList = videoGalleries.get(selected_index).videoitems();
		
		adapter = new VideoArrayAdapter(this, videoList);
		setListAdapter(adapter);
		
		stopSpinner();
	}
}
