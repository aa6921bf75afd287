/*
 * Reads and writes the calendar provider directly through the test application's content resolver.
 * Tests use it to seed birthday events with reminders and to inspect what the screens left behind.
 * event inserts one row plus one reminder per minutes value. starts, reminders and column query
 * the events and reminders tables and return one long per matching row.
 */
package com.dorletor;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Test helper: birthdays put straight into the calendar stand-in, and read back from it. */
class Calendars {
	/**
	 * Holds the same value as MainMenuView.DESCRIPTION, so seeded events match the app's queries.
	 */
	static final String DESCRIPTION = "birthdayTJForEver";

	/** that many days from today, at 08:00 */
	static long daysFromNow(int days) {
		Calendar day = Calendar.getInstance();
		// Calendar.add rolls over months and years, and a negative count goes back in time.
		day.add(Calendar.DATE, days);
		day.set(Calendar.HOUR_OF_DAY, 8);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}

	/**
	 * Only title, description and dtstart are set, so seeded events carry no calendar id, end or
	 * time zone.
	 */
	static long event(String title, String description, long start, int... reminders) {
		ContentValues event = new ContentValues();
		event.put("title", title);
		event.put("description", description);
		event.put("dtstart", start);
		long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(MainMenuView.calanderEventURL), event));
		for (int minutes : reminders) {
			ContentValues reminder = new ContentValues();
			reminder.put("event_id", id);
			reminder.put("minutes", minutes);
			RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(MainMenuView.calanderRemiderURL), reminder);
		}
		return id;
	}

	/** the start times of the events of that title, in order */
	static List<Long> starts(String title) {
		return column("events", "dtstart", "title = ?", title);
	}

	/** the reminder minutes of the events of that title, in order */
	static List<Long> reminders(String title) {
		List<Long> minutes = new ArrayList<Long>();
		// Results are grouped by event in _id order, and each event's minutes come in ascending
		// order.
		for (Long id : column("events", "_id", "title = ?", title)) {
			minutes.addAll(column("reminders", "minutes", "event_id = ?", id.toString()));
		}
		return minutes;
	}

	static List<Long> column(String table, String column, String selection, String arg) {
		List<Long> values = new ArrayList<Long>();
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://com.android.calendar/" + table), null, selection, new String[] { arg }, column);
		while (cursor.moveToNext()) {
			// getLong is used, so this only suits numeric columns.
			values.add(cursor.getLong(cursor.getColumnIndex(column)));
		}
		cursor.close();
		return values;
	}
}
