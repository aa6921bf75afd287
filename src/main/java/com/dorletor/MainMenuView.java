/*
 * Gives every screen activity a shared base: the bottom toolbar whose three cells switch screens,
 * the "user" preferences opened in onCreate, and birthday events kept in the device calendar
 * through its content provider. A birthday is an event tagged with DESCRIPTION. addOneBirthday
 * writes one event with its reminders, deleteBirthday removes all events titled sDeleteTitle, and
 * searchList loads the events of the coming year into mData and listView. Subclasses must set
 * listView before searchList and sDeleteTitle before deleteBirthday. They must call init only
 * after their layout is set, because init looks the toolbar up by id.
 */
package com.dorletor;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.utl.data.Var;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** The base of every screen: the toolbar, the signed-in user and the birthdays in the device's calendar. */
public abstract class MainMenuView extends Activity {
	/**
	 * Content URIs of the calendar provider's events and reminders tables; the test helpers insert
	 * through them too.
	 */
	public static final String calanderEventURL = "content://com.android.calendar/events";
	public static final String calanderRemiderURL = "content://com.android.calendar/reminders";
	/**
	 * Every query and delete here filters on this value, so calendar events not written by the app
	 * are never listed or removed.
	 */
	static final String DESCRIPTION = "birthdayTJForEver";
	protected SharedPreferences user;
	/**
	 * Title whose events deleteBirthday removes; it must be set before that call.
	 */
	protected String sDeleteTitle;
	protected ListView listView;
	/**
	 * Each row holds "title" and "time" keys. searchList swaps in a new list rather than clearing
	 * this one, so an adapter built earlier keeps the old rows.
	 */
	protected List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// WriteUserinfo stores the name and password in this private preferences file.
		user = getSharedPreferences("user", MODE_PRIVATE);
	}

	public abstract void initList();

	public void WriteUserinfo(String name, String password) {
		// commit writes synchronously and returns only once the values are stored.
		user.edit().putString("userName", name).putString("password", password).commit();
	}

	public void goIndex() {
		go(BirthdayView.class);
	}

	public void goAdd() {
		go(AddDayView.class);
	}

	public void goUpdate() {
		go(UpdateDayView.class);
	}

	public void goBak() {
		go(BakView.class);
	}

	public void goLogin() {
		go(LoginView.class);
	}

	public void goRegister() {
		go(RegisterView.class);
	}

	/**
	 * The current screen finishes after starting the target, so screens replace one another
	 * instead of stacking up.
	 */
	private void go(Class<?> view) {
		startActivity(new Intent(this, view));
		finish();
	}

	/** the bottom toolbar: index, add and backup */
	public void init() {
		GridView toolbar = (GridView) findViewById(R.id.GridView_toolbar);
		// Entry i of images and texts makes toolbar cell i. The click handler maps 0 to the index,
		// 1 to add and any other position to backup, so both arrays must keep this order.
		int[] images = { R.drawable.controlbar_homepage, R.drawable.menu_day, R.drawable.menu1_bckup };
		int[] texts = { R.string.menu_index, R.string.menu_add, R.string.menu_backup };
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < images.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("image", images[i]);
			item.put("text", getString(texts[i]));
			items.add(item);
		}
		// The "image" and "text" keys are bound to item_image and item_text in the item_menu
		// layout.
		toolbar.setAdapter(new SimpleAdapter(this, items, R.layout.item_menu, new String[] { "image", "text" }, new int[] { R.id.item_image, R.id.item_text }));
		toolbar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					goIndex();
				} else if (position == 1) {
					goAdd();
				} else {
					goBak();
				}
			}
		});
	}

	/** stand-in for the ad network, which is not part of this build: the banner area stays empty */
	public void initAd(LinearLayout layout, Context c) {
	}

	public void initAllAd() {
		initAd((LinearLayout) findViewById(R.id.adView), this);
	}

	public void Show(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public Resources myGetResources() {
		return getResources();
	}

	public Context getContext() {
		return this;
	}

	/**
	 * Appends the user name held in Var; for example, "added" with user tom gives
	 * "added|user=tom".
	 */
	public String getRecordMsg(String msg) {
		return msg + "|user=" + Var.getUserName();
	}

	public String getNowYear() {
		// The four-digit year of the device clock in the default time zone.
		return new SimpleDateFormat("yyyy").format(new Date());
	}

	/**
	 * Now plus one calendar year, keeping the time of day; searchList uses it as the upper bound
	 * of its window.
	 */
	public Date getoneYearDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, 1);
		return calendar.getTime();
	}

	public boolean checkLundar(String title) {
		// A title counts as lunar when it contains the s_is_lunar string resource.
		return title.contains(getString(R.string.s_is_lunar));
	}

	/** inserts one birthday event with its reminders: one minute before, and remind minutes before unless it is "0" */
	public void addOneBirthday(String title, long start, long end, String remind) {
		ContentValues event = new ContentValues();
		// Every event is written into calendar 1.
		event.put("calendar_id", 1);
		event.put("title", title);
		event.put("description", DESCRIPTION);
		event.put("dtstart", start);
		event.put("dtend", end);
		// dtstart and dtend are epoch milliseconds; the time zone tells the provider how to place
		// them.
		event.put("eventTimezone", TimeZone.getDefault().getID());
		event.put("hasAlarm", 1);
		// insert returns the new event's URI, and the id parsed from it is what the reminders
		// refer to.
		long eventId = ContentUris.parseId(getContentResolver().insert(Uri.parse(calanderEventURL), event));
		// The one-minute reminder is always added. A second reminder follows for any other value:
		// "4320" adds one at 4320 minutes, while "0" or null adds nothing more.
		addReminder(eventId, "1");
		if (remind != null && !remind.equals("0")) {
			addReminder(eventId, remind);
		}
	}

	private void addReminder(long eventId, String minutes) {
		ContentValues reminder = new ContentValues();
		reminder.put("event_id", eventId);
		reminder.put("minutes", minutes);
		// Method 1 is the calendar's alert reminder.
		reminder.put("method", 1);
		getContentResolver().insert(Uri.parse(calanderRemiderURL), reminder);
	}

	/** deletes every event titled sDeleteTitle, and their reminders */
	public void deleteBirthday() {
		// Matching on the title and the app's description together leaves a calendar event of the
		// same title alone if it lacks the tag.
		String selection = "title = ? and description = ?";
		String[] args = { sDeleteTitle, DESCRIPTION };
		Cursor cursor = getContentResolver().query(Uri.parse(calanderEventURL), null, selection, args, null);
		// Reminders are deleted first, using each matching event's _id; once the events are gone,
		// those ids could no longer be looked up.
		while (cursor.moveToNext()) {
			getContentResolver().delete(Uri.parse(calanderRemiderURL), "event_id = ?", new String[] { cursor.getString(cursor.getColumnIndex("_id")) });
		}
		cursor.close();
		// The same selection then removes the events themselves, every year's copy at once.
		getContentResolver().delete(Uri.parse(calanderEventURL), selection, args);
	}

	/** lists the birthdays from today to a year ahead, by date */
	public void searchList(Context c) {
		// Starting at local midnight keeps a birthday from earlier today in the list.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// The window runs from today's midnight to this moment next year, and both ends are
		// included.
		String[] args = { Long.toString(today.getTimeInMillis()), Long.toString(getoneYearDate().getTime()), DESCRIPTION };
		// Sorting by dtstart puts the nearest birthday first.
		Cursor cursor = c.getContentResolver().query(Uri.parse(calanderEventURL), null, "dtstart >= ? and dtstart <= ? and description = ?", args, "dtstart");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mData = new ArrayList<Map<String, Object>>();
		while (cursor.moveToNext()) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("title", cursor.getString(cursor.getColumnIndex("title")));
			item.put("time", format.format(new Date(cursor.getLong(cursor.getColumnIndex("dtstart")))));
			mData.add(item);
		}
		cursor.close();
		// The adapter is given the new mData, which isEmpty later reports on.
		listView.setAdapter(new SimpleAdapter(c, mData, R.layout.birthday_list, new String[] { "title", "time" }, new int[] { R.id.ItemTitle, R.id.ItemTime }));
	}

	public boolean isEmpty() {
		return mData.isEmpty();
	}
}
