package com.jalvedex.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvedex.Papaya;

/**
 * Unlocks recorded on this device that the server has not confirmed yet.
 */
public final class AchievementDatabase {
	private final SQLiteDatabase db;

	public AchievementDatabase(String name) {
		db = Papaya.getApplicationContext().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS unlock (aid INTEGER PRIMARY KEY)");
	}

	public final void addAchievement(int aid) {
		ContentValues values = new ContentValues();
		values.put("aid", aid);
		db.insertWithOnConflict("unlock", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public final void deleteAchievement(int aid) {
		db.delete("unlock", "aid = ?", new String[] { String.valueOf(aid) });
	}

	public final void clearAchievements() {
		db.delete("unlock", null, null);
	}

	/**
	 * The recorded ids joined by commas, e.g. "3,7".
	 */
	public final String stringList() {
		StringBuilder sb = new StringBuilder();
		Cursor c = db.query("unlock", new String[] { "aid" }, null, null, null, null, "aid");
		while (c.moveToNext())
			sb.append(sb.length() > 0 ? "," : "").append(c.getInt(0));
		c.close();
		return sb.toString();
	}

	public final void close() {
		db.close();
	}
}
