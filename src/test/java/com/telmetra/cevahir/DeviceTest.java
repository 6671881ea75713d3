/*
 * Drives the hub's device features through Robolectric shadows: each test taps a screen, then
 * answers for the other side by reading the intent it started and feeding back a result, a file, a
 * content provider or a location fix. External storage is mounted before each test, and the
 * storage test unmounts it again inside its own body. The photo test writes real PNG files with
 * writePhoto, and Gallery is a content provider under the media authority whose in-memory SQLite
 * table maps an image to its file. scanOnHub and answerScan share the scan handshake used by the
 * QR test.
 */
package com.telmetra.cevahir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import jim.h.common.android.zxinglib.integrator.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The hub's QR code, the car park photo and voice note, and contact. */
public class DeviceTest extends AppTestBase {

	/**
	 * The photo and voice note screens are exercised with storage present; the storage test
	 * switches it off in its body, which runs after this.
	 */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void aScannedQrCodeOpensItsLinkOrShowsItsText() {
		AvmActivity hub = openHub();
		assertEquals("http://www.mall.example/win", scanOnHub(hub, "http://www.mall.example/win").getDataString());
		assertEquals("http://www.mall.example", scanOnHub(hub, "www.mall.example").getDataString());
		// This scan goes without scanOnHub because text that is not a link opens no view intent;
		// the app shows it as the latest alert dialog's message.
		tapText(hub, "QR code");
		answerScan(hub, "Welcome to the mall");
		assertEquals("Welcome to the mall", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void theParkingPhotoIsTakenOrPickedAndShownAgain() throws Exception {
		AvmActivity hub = openHub();
		// Item 0 of the car park dialog leads to the photo picker, item 1 to the voice note
		// recorder.
		tap(hub, R.id.car_park_layout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		PhotoPickerActivity picker = follow(hub, PhotoPickerActivity.class);

		tapText(picker, "Take a photo");
		ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera must write where the app asked through EXTRA_OUTPUT, so the PNG is written at
		// that path before RESULT_OK is answered with no data intent.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePhoto(new File(output.getPath()));
		shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The chosen photo's path is kept in the settings under PhotoPathavm1, and each of the
		// three answers in this test overwrites it.
		assertEquals(output.getPath(), settings().getString("PhotoPathavm1", null));
		assertNotNull(((ImageView) picker.findViewById(R.id.imageView1)).getDrawable());

		tapText(picker, "Choose from the gallery");
		ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// A file: URI answer is checked against the file's own path.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		writePhoto(picked);
		shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(picked.getPath(), settings().getString("PhotoPathavm1", null));

		// The device's gallery answers with its own address of the image, which the screen looks up.
		// The screen requeries the cursors it manages when it comes back, so none may be closed.
		File inGallery = new File(RuntimeEnvironment.getApplication().getCacheDir(), "7.png");
		writePhoto(inGallery);
		ShadowContentResolver.registerProviderInternal("media", new Gallery(inGallery));
		tapText(picker, "Choose from the gallery");
		Uri image = Uri.parse("content://media/external/images/media/7");
		shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(image));
		assertEquals(inGallery.getPath(), settings().getString("PhotoPathavm1", null));
		// Checked after the result has been handled, so a cursor closed right after the path was
		// read would fail here.
		for (Cursor cursor : shadowOf(picker).getManagedCursors()) {
			assertFalse(cursor.isClosed());
		}

		// A new picker gets the same intent but no result, so the image it shows can only come
		// from the stored path.
		PhotoPickerActivity again = Robolectric.buildActivity(PhotoPickerActivity.class, picker.getIntent()).setup().get();
		assertNotNull(((ImageView) again.findViewById(R.id.imageView1)).getDrawable());
	}

	@Test
	public void aVoiceNoteIsRecordedThenPlayedBack() {
		AvmActivity hub = openHub();
		tap(hub, R.id.car_park_layout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		RecorderActivity recorder = follow(hub, RecorderActivity.class);
		Button play = (Button) recorder.findViewById(R.id.playButton);
		// Before any recording there is nothing to play.
		assertEquals(View.INVISIBLE, play.getVisibility());

		// The record button toggles: the first tap starts recording and relabels the button, the
		// second stops it and reveals play.
		tap(recorder, R.id.recordButton);
		assertEquals(recorder.getString(R.string.stopRecording), text(recorder, R.id.recordButton));
		tap(recorder, R.id.recordButton);
		assertEquals(View.VISIBLE, play.getVisibility());

		// ShadowMediaPlayer only plays sources it knows, so the note's file under Shopping Mall on
		// external storage is registered with a 1000 ms duration and no preparation delay.
		String note = new File(Environment.getExternalStorageDirectory(), "Shopping Mall/avm1parking.3gp").getAbsolutePath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note), new ShadowMediaPlayer.MediaInfo(1000, 0));
		tap(recorder, R.id.playButton);
		assertEquals(recorder.getString(R.string.stopPlaying), text(recorder, R.id.playButton));
		// While the note plays, recording is blocked by making its button unclickable.
		assertTrue(!recorder.findViewById(R.id.recordButton).isClickable());
	}

	@Test
	public void withoutStorageTheVoiceNoteOpensAndTheCameraIsNotCalled() throws Exception {
		// Overrides mountStorage for this whole test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// As in a new process, no recording path has been set yet.
		Field path = RecorderActivity.class.getDeclaredField("mFileName");
		path.setAccessible(true);
		// A null target only works because mFileName is a static field of RecorderActivity.
		path.set(null, null);
		AvmActivity hub = openHub();
		tap(hub, R.id.car_park_layout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		RecorderActivity recorder = follow(hub, RecorderActivity.class);
		// Without storage the recorder still opens, with play hidden.
		assertEquals(View.INVISIBLE, recorder.findViewById(R.id.playButton).getVisibility());

		AvmActivity again = openHub();
		tap(again, R.id.car_park_layout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		PhotoPickerActivity picker = follow(again, PhotoPickerActivity.class);
		tapText(picker, "Take a photo");
		// Without storage, taking a photo starts no camera intent and shows the error toast
		// instead.
		assertNull(shadowOf(picker).getNextStartedActivity());
		assertEquals(picker.getString(R.string.something_go_wrong), toastText());
	}

	@Test
	public void contactCallsMailsAndGivesDirectionsFromTheBestFix() {
		ContactActivity contact = openFromHub("Contact", ContactActivity.class);
		assertEquals("Example Mall", text(contact, R.id.nameTextView));
		tapText(contact, "Call");
		// The call intent carries the mall's phone number as a tel: URI.
		assertEquals("tel:+90 212 000 00 00", shadowOf(contact).getNextStartedActivity().getDataString());
		tapText(contact, contact.getString(R.string.sendMail));
		// The mail intent goes out wrapped as the EXTRA_INTENT of the one actually started.
		Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@mall.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		tapText(contact, "Directions");
		// With no provider enabled and no fix, Directions shows a toast instead of a map.
		assertEquals(contact.getString(R.string.no_gps_connection), toastText());

		LocationManager locations = (LocationManager) contact.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Two fixes: network with an accuracy of 500 m and GPS with 10 m, where a smaller number
		// is the better fix.
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 41.1, 29.1, 500));
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 41.0, 29.0, 10));
		tapText(contact, "Directions");
		// The start is the GPS fix 41.0,29.0, the more accurate of the two, and the destination is
		// the mall's coordinates.
		assertEquals("http://maps.google.com/maps?saddr=41.0,29.0&daddr=41.0638,28.9926", shadowOf(contact).getNextStartedActivity().getDataString());
	}

	/**
	 * Runs one scan from the hub and returns the intent then started, which must be ACTION_VIEW;
	 * getNextStartedActivity takes it off the queue, so the next scan begins with an empty one.
	 */
	private static Intent scanOnHub(AvmActivity hub, String contents) {
		tapText(hub, "QR code");
		answerScan(hub, contents);
		Intent opened = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		return opened;
	}

	/** Plays the camera: the scan screen answers with the scanned text. */
	private static void answerScan(Activity activity, String contents) {
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		// startActivityForResult is also recorded as a plain started activity, so that entry is
		// taken off too; otherwise scanOnHub's getNextStartedActivity would get the scan intent
		// instead of the view intent.
		shadowOf(activity).getNextStartedActivity();
		// The scan must have been started with IntentIntegrator's request code before it is
		// answered with SCAN_RESULT.
		assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(IntentIntegrator.SCAN_RESULT, contents));
	}

	/**
	 * Writes a 64 by 48 PNG, creating the parent folders first so the camera's output path and the
	 * cache paths can be written.
	 */
	private static void writePhoto(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The device's gallery: it knows the file of each image it hands out. */
	private static class Gallery extends ContentProvider {
		/**
		 * SQLiteDatabase.create(null) gives an in-memory database that lasts as long as this
		 * provider.
		 */
		private final SQLiteDatabase images = SQLiteDatabase.create(null);

		Gallery(File image) {
			// One table with a single _data column, holding one row with the image's path.
			images.execSQL("CREATE TABLE images (_data TEXT)");
			images.execSQL("INSERT INTO images VALUES (?)", new Object[] { image.getPath() });
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The URI is ignored: each query runs against the images table with the caller's
			// projection, selection and order, and no grouping.
			return images.query("images", projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// insert, delete and update change nothing and report no URI or zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * Builds a fix for the provider with the given position, an accuracy in metres and the current
	 * time.
	 */
	private static Location fix(String provider, double latitude, double longitude, float accuracy) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
