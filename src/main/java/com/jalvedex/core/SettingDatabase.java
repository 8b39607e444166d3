/*
 * Stores integer settings in one table keyed by key, with an expiry in Unix seconds or -1 for
 * none. Reads skip expired rows but do not delete them.
 */
package com.jalvedex.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvedex.Papaya;

/**
 * Integer settings by key; a value saved with a lifetime in seconds is gone once it ends, -1 keeps
 * it.
 */
public final class SettingDatabase {
	private final SQLiteDatabase db;

	public SettingDatabase(String name) {
		db = Papaya.getApplicationContext().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS setting (key TEXT PRIMARY KEY, value INTEGER, expires INTEGER)");
	}

	public final int kvInt(String key, int defaultValue) {
		// The expiry must be later than now, so a row with expires 1000, read at second 1000, is
		// skipped and the default is returned.
		Cursor c = db.rawQuery("SELECT value FROM setting WHERE key = ? AND (expires < 0 OR expires > ?)",
				new String[] { key, String.valueOf(System.currentTimeMillis() / 1000) });
		try {
			return c.moveToFirst() ? c.getInt(0) : defaultValue;
		} finally {
			c.close();
		}
	}

	public final void kvSaveInt(String key, int value, int lifetime) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		// Saving at second 5000 with lifetime 60 stores 5060; a lifetime of 0 is already expired
		// when read within the same second.
		values.put("expires", lifetime < 0 ? -1 : System.currentTimeMillis() / 1000 + lifetime);
		// The key is the primary key, so CONFLICT_REPLACE overwrites an earlier value and expiry
		// for the same key.
		db.insertWithOnConflict("setting", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public final void close() {
		db.close();
	}
}
