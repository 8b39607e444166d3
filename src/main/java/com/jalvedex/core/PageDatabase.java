package com.jalvedex.core;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.jalvedex.Papaya;

/**
 * The web pages kept on the device, in table page (name, content, version of the content, latest
 * version the server has); the database's version is its user_version.
 */
public final class PageDatabase {
	private final SQLiteDatabase db;

	public PageDatabase(String name) {
		// Opened read-write without create, so the database file and its page table must already
		// exist.
		db = SQLiteDatabase.openDatabase(Papaya.getApplicationContext().getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	public final int getVersion() {
		return db.getVersion();
	}

	public final void setVersion(int version) {
		db.setVersion(version);
	}

	public final int countForTable(String table) {
		return (int) DatabaseUtils.queryNumEntries(db, table);
	}

	public final void update(String sql) {
		db.execSQL(sql);
	}

	public final boolean inTransaction() {
		return db.inTransaction();
	}

	/**
	 * The stored page, or null; a page the server has a newer version of is given only when
	 * allowOutdated.
	 */
	public final String newPageContent(String name, boolean allowOutdated) {
		// The second column is 1 when the stored content is at least as new as the server's; for
		// example version 3 with latest 3 gives 1.
		Cursor c = db.rawQuery("SELECT content, version >= latest FROM page WHERE name = ?", new String[] { name });
		try {
			// No row gives null, and so does an outdated row unless allowOutdated is set.
			return c.moveToFirst() && (allowOutdated || c.getInt(1) == 1) ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public final void savePage(String name, String content) {
		// The insert makes sure a row exists for the update; an existing row keeps its latest.
		db.execSQL("INSERT OR IGNORE INTO page (name, version, latest) VALUES (?, 0, 0)", new Object[] { name });
		// Saving marks the content current by copying latest into version.
		db.execSQL("UPDATE page SET content = ?, version = latest WHERE name = ?", new Object[] { content, name });
	}

	/**
	 * Records that the server has this version of the page.
	 */
	public final void updatePage(String name, int latest) {
		// A new row starts at version 0, so it reads as outdated whenever latest is above 0.
		db.execSQL("INSERT OR IGNORE INTO page (name, version, latest) VALUES (?, 0, ?)", new Object[] { name, latest });
		db.execSQL("UPDATE page SET latest = ? WHERE name = ?", new Object[] { latest, name });
	}

	public final void close() {
		db.close();
	}
}
