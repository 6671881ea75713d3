/*
 * Records up to 30 seconds of microphone audio into a 3GP file on external storage, named after
 * the selected item, and plays that file back. onCreate works out the path once and hands it to
 * the inner Recorder and Player. The two click handlers go through onRecord and onPlay, which
 * choose start or stop from each wrapper's started flag. After each start or stop, the toggle
 * methods relabel the active button and make the other button unclickable, so the buttons cannot
 * start recording and playback together. onPause stops both wrappers.
 */
package com.telmetra.cevahir;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.telmetra.cevahir.base.SyBaseActivity;

import java.io.File;

public class RecorderActivity extends SyBaseActivity {

	private static final String LOG_TAG = "AudioRecordTest";
	/**
	 * Static, so a path set by an earlier instance of this activity is still here when a later
	 * instance's ensureFilePath returns early.
	 */
	private static String mFileName = null;

	private int item_id;
	private Button recordButton = null;
	private Button playButton = null;

	private Recorder rec = null;
	private Player play = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.recorder);

		recordButton = (Button) findViewById(R.id.recordButton);
		playButton = (Button) findViewById(R.id.playButton);

		// The item id goes into the file name, so each item keeps its own recording; for example,
		// id 12 gives avm12parking.3gp.
		item_id = getIntent().getExtras().getInt("SelectedItemId");

		setReturnActivity(AvmActivity.class);

		// This must run before the Recorder and Player are built, because both keep the path they
		// are given. mFileName stays as it was if storage is not mounted or the folder cannot be
		// made, and is null if it was never set; then recording fails with the notice.
		ensureFilePath();

		rec = new Recorder(mFileName);
		play = new Player(mFileName);

		// With no earlier recording for this item there is nothing to play, so the play button
		// stays hidden until stopRecording shows it.
		if (mFileName == null || !new File(mFileName).exists()) {
			playButton.setVisibility(View.INVISIBLE);
			playButton.setClickable(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both wrappers do nothing when their media object is null, so this is harmless when
		// nothing is running.
		rec.stop();
		play.stop();
	}

	private void onRecord() {
		if (!rec.isRecordingStarted())
			startRecording();
		else
			stopRecording();
	}

	private void onPlay() {
		if (!play.isPlayerStarted())
			startPlaying();
		else
			stopPlaying();
	}

	private void startPlaying() {
		play.start();
		togglePlayButton();
	}

	private void stopPlaying() {
		play.stop();
		togglePlayButton();
	}

	private void startRecording() {
		rec.start();
		toggleRecordButton();
	}

	private void stopRecording() {
		rec.stop();
		// A recording now exists, so the play button that onCreate may have hidden is shown.
		playButton.setVisibility(View.VISIBLE);
		toggleRecordButton();
	}

	public void recordButtonClicked(View v) {
		onRecord();
	}

	public void playButtonClicked(View v) {
		onPlay();
	}

	/**
	 * Reads the flag after the start or stop has run, so a start that failed leaves the label on
	 * "start".
	 */
	private void toggleRecordButton() {
		if (rec.isRecordingStarted()) {
			recordButton.setText(R.string.stopRecording);
			playButton.setClickable(false);
		} else {
			recordButton.setText(R.string.startRecording);
			playButton.setClickable(true);
		}
	}

	private void togglePlayButton() {
		if (play.isPlayerStarted()) {
			playButton.setText(R.string.stopPlaying);
			recordButton.setClickable(false);
		} else {
			playButton.setText(R.string.startPlaying);
			recordButton.setClickable(true);
		}
	}

	private void ensureFilePath() {
		String state = android.os.Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			File sdDir = new File(android.os.Environment
					.getExternalStorageDirectory().getAbsolutePath(),
					getString(R.string.app_name));
			String sdFile = "avm" + item_id + "parking.3gp";
			if (sdDir != null) {
				// mkdirs also returns false when the folder already exists, so exists() tells that
				// case apart; the method returns only when the folder is still missing.
				if (!sdDir.mkdirs() && !sdDir.exists())
					return;
			}
			File recordFile = new File(sdDir, sdFile);

			mFileName = recordFile.getAbsolutePath();

		} else {
			Log.v(LOG_TAG, "External storage is not mounted READ/WRITE.");
		}
	}

	private class Player {

		private MediaPlayer player = null;
		private String fileName = null;
		private boolean playerStarted = false;

		public Player(String fileName) {
			this.fileName = fileName;
		}

		public void start() {
			player = new MediaPlayer();
			try {
				player.setDataSource(fileName);
				// When playback reaches its end, this goes through the activity's stopPlaying,
				// which releases the player and resets both buttons, the same as pressing stop.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						stopPlaying();
						Log.e(LOG_TAG, "playback finished");
					}
				});
				player.prepare();
				player.start();
				// Set only once start() succeeds; on an exception it stays false, so the play
				// button keeps its "start" label.
				playerStarted = true;
			} catch (Exception e) {
				Log.e(LOG_TAG, "prepare() failed");
				e.printStackTrace();
			}
		}

		public void stop() {
			if (player != null) {
				playerStarted = false;
				player.release();
				player = null;
			}
		}

		public boolean isPlayerStarted() {
			return playerStarted;
		}

	}

	private class Recorder {

		private boolean recordingStarted = false;
		private MediaRecorder recorder = null;
		private String fileName = null;

		public Recorder(String fileName) {
			this.fileName = fileName;
		}

		public void start() {
			if (recorder == null) {

				try {
					recorder = new MediaRecorder();
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					// 30000 ms is a 30 second limit; when it is hit, onInfo receives
					// MAX_DURATION_REACHED and calls stopRecording.
					recorder.setMaxDuration(30000);
					recorder.setOutputFile(fileName);
					recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
						public void onError(MediaRecorder mr, int what, int extra) {
							Log.e(LOG_TAG, "mediar recorder error");
						}
					});
					recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
						public void onInfo(MediaRecorder mr, int what, int extra) {
							switch (what) {
							case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
								stopRecording();
								Log.e(LOG_TAG, "max duration reached");
								break;
							default:
								Log.e(LOG_TAG, "unhandled info");
								break;
							}
						}
					});
					recorder.prepare();
					recorder.start();
					recordingStarted = true;
				} catch (Exception e) {
					Log.e(LOG_TAG, "recording failed");
					e.printStackTrace();
					callSomethingGoWrong();
					// A recorder that never started cannot be stopped, so it is released here.
					if (recorder != null) {
						recorder.release();
						recorder = null;
					}
					// After a failed start the activity closes instead of staying on a screen that
					// cannot record.
					finish();
				}
			}
		}

		public void stop() {
			if (recorder != null) {
				// The flag is cleared before the stop, so toggleRecordButton sees "not recording"
				// afterwards.
				recordingStarted = false;
				recorder.stop();
				recorder.release();
				recorder = null;
			}
		}

		public boolean isRecordingStarted() {
			return recordingStarted;
		}

	}
}
