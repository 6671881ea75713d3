/*
 * Sorts the screen into one of four size classes by pixel count, stores that class in the
 * "AppSettings" preferences, and loads the bundled avms and stores1 JSON resources for that class
 * through AvmJSONParser. doJob must run first on each instance, because parseAvmRaw and
 * copyDataBase pick their raw resources from the deviceType it sets. The preferences edit is
 * opened before parsing and committed after it, so "DeviceType" and the "DbCreatedV14" flag are
 * written together once parsing returns.
 */
package com.telmetra.cevahir.workers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.telmetra.cevahir.R;
import com.telmetra.cevahir.model.AvmItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

public class InitialSettings {
	private Context context;
	/**
	 * Size class from 1 to 4, set by doJob; it stays 0 until then, and 0 matches none of the
	 * resource branches below.
	 */
	private int deviceType;
	
	public InitialSettings(Context context) {
		this.context = context;
	}
	
	public void doJob() {
		//get container and evaluate device type
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		deviceType = 1;
		// The total pixel count decides the class: 1280x720 gives 921600, which is not above the
		// top threshold, so class 3; 800x480 gives 384000, so class 2; 480x320 gives 153600, so
		// class 1.
		int res = display.getWidth() * display.getHeight();
		
		if (res > 921600) {
			deviceType = 4;
		}
		else if (921600 >= res && 384000 < res) {
			deviceType = 3;
		}
		else if (384000 >= res && 155000 < res) {
			deviceType = 2;
		}
		else {
			deviceType = 1;
		}
		
		//save in preferences
		SharedPreferences prefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("DeviceType", deviceType);
		
		// Parsing reads deviceType, so it must follow the classification above, and the commit
		// below waits until it returns.
		parseAvmRaw();
		
		// Put flag
		editor.putBoolean("DbCreatedV14", true);
		editor.commit();
	}
	
	private void parseAvmRaw() {
		try {
			StringBuffer fileContent = new StringBuffer();
			InputStream is = null;
			InputStream isStore = null;
			if (deviceType == 1) {
				is = context.getResources().openRawResource(R.raw.avms_device1);
				isStore = context.getResources().openRawResource(R.raw.stores1_device1);
			}
			else if (deviceType == 2) {
				is = context.getResources().openRawResource(R.raw.avms_device2);
				isStore = context.getResources().openRawResource(R.raw.stores1_device2);
			}
			else if (deviceType == 3) {
				is = context.getResources().openRawResource(R.raw.avms_device3);
				isStore = context.getResources().openRawResource(R.raw.stores1_device3);				
			}
			else if (deviceType == 4) {
				is = context.getResources().openRawResource(R.raw.avms_device4);
				isStore = context.getResources().openRawResource(R.raw.stores1_device4);
			}
			
			// Lines are joined with no separator, because readLine drops the line breaks and JSON
			// needs none between tokens.
			BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String content;
			while ((content = r.readLine()) != null) {
				fileContent.append(content);
			}
			r.close();
			AvmJSONParser avmJsonParser = new AvmJSONParser();
			List<AvmItem> avmList = avmJsonParser.parseAvmResponse(fileContent.toString());
			// Only an entry with avmid 1 gets its stores parsed, from the stores1 resource; the
			// first entry with any other id closes the store stream and ends the whole method.
			for (AvmItem avmItem: avmList) {
				if (avmItem.avmid == 1) {
					BufferedReader rStore = new BufferedReader(new InputStreamReader(isStore, "UTF-8"));
					// The same buffer is reused, so the AVM JSON is cleared before the store JSON
					// is read into it.
					fileContent.setLength(0); 
					String store_content;
					while ((store_content = rStore.readLine()) != null) {
						fileContent.append(store_content);
					}
					rStore.close();
					avmJsonParser.parseAvmStoreResponse(fileContent.toString(), avmItem.avmid);
				}
				else {
					Log.d("InitialSettings", "Something terr. go wrong");
					isStore.close();
					return;
				}
			}
		} catch (IOException e) {
			// An IOException is only printed, and doJob still commits both preferences afterwards.
			e.printStackTrace();
		}
	}
	
	private void copyDataBase() {
		String DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
		String DB_NAME = "androidavm14.db";
		String outFileName = DB_PATH + DB_NAME;
		
		File dir = new File(context.getApplicationInfo().dataDir + "/databases");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		// Opening and then closing the database creates its file, which the raw copy below then
		// overwrites byte for byte.
		SQLiteDatabase databaseAndroid = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		databaseAndroid.close();
		
		InputStream myInput = null;
		if (deviceType == 1) {
			Log.d("Loading Database", "device 1 type db loaded");
			myInput = context.getResources().openRawResource(R.raw.androidavm10_device1);
		}
		else if (deviceType == 2) {
			Log.d("Loading Database", "device 2 type db loaded");
			myInput = context.getResources().openRawResource(R.raw.androidavm10_device2);
		}
		else if (deviceType == 3) {
			Log.d("Loading Database", "device 3 type db loaded");
			myInput = context.getResources().openRawResource(R.raw.androidavm10_device3);
		}
		else if (deviceType == 4) {
			Log.d("Loading Database", "device 4 type db loaded");
			myInput = context.getResources().openRawResource(R.raw.androidavm10_device4);
		}
		
		try {
			//open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);
			
			//transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at the end of the stream, which stops the loop; the bytes move in
			// chunks of at most 1024.
			while ((length = myInput.read(buffer))>0) {
				myOutput.write(buffer, 0, length);
			}
			
			//close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch(Exception e) {
			// Any failure during the copy is only printed, and the method returns normally.
			e.printStackTrace();
		}
	}
}
