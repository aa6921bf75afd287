/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which these machines lack.
 * The tables events and reminders live in an in-memory SQLite database; query, insert and delete take the
 * selection, its arguments and the sort order as the app gives them. The tests register it with
 * Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar").
 */
package calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table events (_id integer primary key autoincrement, calendar_id integer, title text, description text,"
				+ " dtstart integer, dtend integer, eventTimezone text, hasAlarm integer)");
		db.execSQL("create table reminders (_id integer primary key autoincrement, event_id integer, minutes integer, method integer)");
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
