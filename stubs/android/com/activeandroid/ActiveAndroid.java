/*
 * Stand-in for the ActiveAndroid ORM, which no registry serves: a small working replacement on
 * android.database.sqlite. initialize opens the application's database; tables are created from the
 * model annotations when a model is first used.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
	private static SQLiteDatabase database;

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context, String databaseName) {
		Model.forgetTables();
		if (database != null) {
			database.close();
		}
		database = new SQLiteOpenHelper(context, databaseName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	static SQLiteDatabase getDatabase() {
		return database;
	}
}
