/*
 * Shows a photo tied to the item id passed as "SelectedItemId" and lets the user replace it,
 * either by taking one with the camera into a file under an app-named folder on external storage
 * or by picking one from the gallery. The chosen file's path is stored in AppSettings under a
 * per-item key, so the same photo is shown on the next visit. onCreate must set prefName and prefs
 * before any result arrives, since saving the path uses both. renderPhoto first reads only the
 * image's size, then decodes a downsampled bitmap for the ImageView.
 */
package com.telmetra.cevahir;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.telmetra.cevahir.base.SyBaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PhotoPickerActivity extends SyBaseActivity {

	private ImageView imageView;

	/**
	 * Request codes matched in onActivityResult.
	 */
	private static final int SELECT_PHOTO = 2;
	private static final int TAKE_PHOTO = 1;
	private static final String JPEG_FILE_PREFIX = "parking_place_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private static final String AVM = "avm";
	private static final String LOG_TAG = "CarParkActivity";

	private int item_id;
	private String prefName;
	private String currentPhotoPath;
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_picker);

		imageView = (ImageView) this.findViewById(R.id.imageView1);

		this.item_id = getIntent().getExtras().getInt("SelectedItemId");
		setPrefName();

		loadInitialPhoto();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results leave the stored path and the shown image unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			case TAKE_PHOTO:
				// currentPhotoPath was set to the camera's output file before launch, so only
				// saving and rendering remain.
				updateSelectedPhotoPath();
				renderPhoto();
				break;
			case SELECT_PHOTO:
				// The content Uri is turned into a file path because renderPhoto opens the photo
				// with FileInputStream.
				Uri selectedImageUri = data.getData();
				currentPhotoPath = getRealPathFromUri(selectedImageUri);
				updateSelectedPhotoPath();
				renderPhoto();
				Log.d(LOG_TAG, "image path: " + selectedImageUri);
				Log.d(LOG_TAG, "image path: " + getRealPathFromUri(selectedImageUri));
				break;
			}
		}
	}


	public void cameraButtonClicked(View v) {
		// Without a folder on external storage the camera has nowhere to write the photo.
		if (getParentDir() == null) {
			callSomethingGoWrong();
			return;
		}
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// setUpPhotoFromCamera also records the path that the TAKE_PHOTO result relies on; the
		// file name is fixed per item, so a new photo writes to the same file as the previous one.
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(setUpPhotoFromCamera()));
		startActivityForResult(takePictureIntent, TAKE_PHOTO);
	}

	public void pickerButtonClicked(View v) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, SELECT_PHOTO);
	}

	private void updateSelectedPhotoPath() {
		SharedPreferences.Editor prefEditor = prefs.edit();
		// Keyed by prefName, so each item keeps its own photo path.
		prefEditor.putString(prefName, this.currentPhotoPath);
		prefEditor.commit();	
	}

	/**
	 * Returns the folder named after app_name under external storage, creating it if needed, or
	 * null when storage is not mounted or the folder cannot be made.
	 */
	private File getParentDir() {
		File parentDir = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			parentDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getString(R.string.app_name));
			if (parentDir != null) {
				// mkdirs returns false when the folder already exists, so the exists check keeps
				// an existing folder usable.
				if (!parentDir.mkdirs()) {
					if (!parentDir.exists()){
						parentDir = null;
					}
				}
			}
		} else {
			Log.v(LOG_TAG, "External storage is not mounted READ/WRITE.");
		}

		return parentDir;
	} 

	private void setPrefName() {
		prefName = "PhotoPath";
		// For item_id 7 the key becomes "PhotoPathavm7".
		prefName += AVM + item_id;
		System.out.println(prefName);
		setReturnActivity(AvmActivity.class);
	}

	private File createPhotoFile() {

		// For item_id 7 this gives "parking_place_avm7.jpg".
		String imageFileName = JPEG_FILE_PREFIX + AVM + item_id + JPEG_FILE_SUFFIX;

		File albumFile = getParentDir();

		// Callers must have checked getParentDir for null first, as cameraButtonClicked does.
		File imageFile = new File(albumFile.getAbsolutePath(), imageFileName);

		return imageFile;
	}

	private File setUpPhotoFromCamera() {
		File f = createPhotoFile();
		currentPhotoPath = f.getAbsolutePath();
		Log.d(LOG_TAG, "file path:" + currentPhotoPath);
		return f;
	}

	private void loadInitialPhoto() {
		prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
		currentPhotoPath = prefs.getString(prefName, null);
		if (currentPhotoPath != null) {
			renderPhoto();
		}
	}

	private void renderPhoto() {
		if (currentPhotoPath != null) {
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			// With inJustDecodeBounds only outHeight and outWidth are filled in, and no pixels are
			// loaded.
			bmpFactoryOptions.inJustDecodeBounds = true;
			bmpFactoryOptions.inPurgeable = true;

			try {
				FileInputStream boundsStream = new FileInputStream(new File(this.currentPhotoPath));
				BitmapFactory.decodeStream(boundsStream, null, bmpFactoryOptions);
				boundsStream.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			int photoHeight = bmpFactoryOptions.outHeight;
			int photoWidth = bmpFactoryOptions.outWidth;

			int scaleFactor = 1;
			// Photos within 480 by 640 keep scale 1. A 2448x3264 portrait photo (width not above
			// height) scales by round(2448/480) = round(5.1) = 5; a 3264x2448 landscape one by
			// round(2448/640) = round(3.825) = 4.
			if (photoHeight > 640 || photoWidth > 480) {
				if (photoWidth > photoHeight) {
					scaleFactor = Math.round(photoHeight / (float) 640);
				}
				else {
					scaleFactor = Math.round(photoWidth / (float) 480);
				}
			}

			// New options so that inJustDecodeBounds is off and the full downsampled image is
			// decoded.
			bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inSampleSize = scaleFactor;
			bmpFactoryOptions.inPurgeable = true;

			try {
				FileInputStream photoStream = new FileInputStream(new File(this.currentPhotoPath));
				Bitmap bm = BitmapFactory.decodeStream(photoStream, null, bmpFactoryOptions);
				photoStream.close();
				imageView.setImageBitmap(bm);
			}
			catch (IOException e) {
				e.printStackTrace();
			}

		}
	}


	/**
	 * Reads the media DATA column for the Uri; when no cursor comes back or the value is null, it
	 * falls back to the Uri's own path.
	 */
	private String getRealPathFromUri(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			String path = cursor.getString(column_index);
			// Released from the activity first, which would otherwise requery the closed cursor on
			// its next restart.
			stopManagingCursor(cursor);
			cursor.close();
			if (path != null) {
				return path;
			}
		}

		return contentUri.getPath();
	}
}
