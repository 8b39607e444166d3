/*
 * Opens or creates a private SQLite database of that name and appends each score as a row holding
 * its value and the current time in milliseconds.
 */
package com.jalvedex.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvedex.Papaya;

/**
 * The scores set on this device, one database per score key.
 */
public final class ScoreDatabase {
	private final SQLiteDatabase db;

	public ScoreDatabase(String name) {
		db = Papaya.getApplicationContext().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		// IF NOT EXISTS lets a reopened database keep its rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS score (value INTEGER, time INTEGER)");
	}

	public final void addScore(int value) {
		ContentValues values = new ContentValues();
		values.put("value", value);
		values.put("time", System.currentTimeMillis());
		db.insert("score", null, values);
	}

	public final void close() {
		db.close();
	}
}
