/*
 * Plays the trailer of the cinema item named by the SelectedItemId extra in a VideoView with
 * standard media controls, starting as soon as the screen is created.
 */
package com.telmetra.cevahir;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.telmetra.cevahir.base.SyBaseActivity;
import com.telmetra.cevahir.model.AvmCinemaItem;

/**
 * Plays the trailer of the film whose cinemaid arrives as SelectedItemId.
 */
public class VideoPlayerActivity extends SyBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReturnActivity(AvmCinemaDetailActivity.class);
		setContentView(R.layout.video_player);

		// A missing extra reads as 0 through getInt; the trailer text is parsed as a URI
		// unchanged.
		AvmCinemaItem cinemaItem = AvmCinemaItem.getOne(getIntent().getExtras().getInt("SelectedItemId"));
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(cinemaItem.trailer));
		videoView.start();
	}
}
