/*
 * Drives the birthday screens through Robolectric, with CalendarProvider registered as the device
 * calendar, and checks the events and reminders each action leaves there. The shared helpers open
 * a fully set-up activity, read the screen it started last, run the main looper and convert
 * between epoch milliseconds and local date-times; AccountJobsTest imports them. Adding a birthday
 * writes this year's event plus ten more, so the tests expect 11 events per title. THIS_YEAR is
 * read once when the class loads.
 */
package com.dorletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;

import calendar.CalendarProvider;
import cn.hutool.core.date.ChineseDate;

import com.utl.data.Var;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The birthday jobs, driven through the screens with the calendar stand-in as the device's calendar. */
@RunWith(RobolectricTestRunner.class)
public class BirthdayJobsTest {
	static final int THIS_YEAR = LocalDate.now().getYear();

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		Var.setUpdateTitle("");
		Var.setIsLogin(false);
	}

	static <T extends Activity> T open(Class<T> view) {
		// setup runs create, start and resume, so the layout and onCreate work are done when it
		// returns.
		return Robolectric.buildActivity(view).setup().get();
	}

	/** the screen that activity started last */
	static String started(Activity from) {
		// getNextStartedActivity removes the intent from the queue, so a second call sees the next
		// intent or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Classes in the app's own package have short names that start with a dot, such as
		// ".LoginView".
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	/** the screen that activity started last, opened */
	static Activity next(Activity from) throws Exception {
		// Rebuilds the full class name from the package and that short name, then opens the
		// activity fresh, without the intent's extras.
		return open(Class.forName("com.dorletor" + started(from)).asSubclass(Activity.class));
	}

	static void idle() {
		// Runs every task queued on the main looper, such as posted work and dialogs being shown.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(ListView list, int position) {
		// Each list item is one of the adapter's maps, and its "title" key is read.
		return (String) ((Map<?, ?>) list.getItemAtPosition(position)).get("title");
	}

	static LocalDateTime local(long time) {
		// Both conversions use the default zone, as the app does when it formats and parses times.
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault());
	}

	static long millis(LocalDateTime time) {
		return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** fills the add screen and presses OK */
	static void add(DealDayView add, String name, int year, int month, int day, int remind) {
		add.edt.setText(name);
		// DatePicker months start at 0, so month 5 is passed as 4.
		add.dateBirthday.updateDate(year, month - 1, day);
		add.timePicker.setCurrentHour(9);
		add.timePicker.setCurrentMinute(30);
		// remind is a spinner position, not a number of minutes.
		add.spRemind.setSelection(remind);
		// Runs the queued work so the selection is applied before OK is pressed.
		idle();
		add.btn.performClick();
		idle();
	}

	@Test
	public void addSolarFromTheToolbarThenGoIndex() throws Exception {
		BirthdayView index = open(BirthdayView.class);
		((GridView) index.findViewById(R.id.GridView_toolbar)).performItemClick(null, 1, 1);
		AddDayView add = (AddDayView) next(index);
		// Without this click the screen adds a lunar birthday, as the next test shows.
		add.isSolar.performClick();
		add(add, "妈妈", 1960, 5, 20, 2);

		String title = "妈妈,1960,公历:05月20日";
		List<Long> expected = new ArrayList<Long>();
		// The expected starts are the picked month, day and time in THIS_YEAR and each of the ten
		// years after.
		for (int year = THIS_YEAR; year <= THIS_YEAR + 10; year++) {
			expected.add(millis(LocalDateTime.of(year, 5, 20, 9, 30)));
		}
		assertEquals(expected, Calendars.starts(title));
		assertEquals(11, Collections.frequency(Calendars.reminders(title), 1L));
		// Spinner position 2 adds a reminder of 3 days, or 4320 minutes, to each event on top of
		// the one-minute one.
		assertEquals(11, Collections.frequency(Calendars.reminders(title), 3 * 1440L));

		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(add.getString(R.string.add_day_success), shadowOf(done).getTitle());
		// OK on the success dialog goes to the index, whose list shows the new title first.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ListView list = (ListView) next(add).findViewById(R.id.ListView_catalog);
		assertEquals(title, title(list, 0));
	}

	@Test
	public void addLunarFallsOnTheLunarDateEachYear() {
		AddDayView add = open(AddDayView.class);
		// No solar click, so the birthday is lunar; spinner position 5 leaves each event with only
		// the one-minute reminder.
		add(add, "奶奶", 1940, 8, 15, 5);

		String title = "奶奶,1940,农历:08月15日";
		assertEquals(title, add.dTxtTitle.getText().toString());
		List<Long> starts = Calendars.starts(title);
		assertEquals(11, starts.size());
		for (int i = 0; i < starts.size(); i++) {
			// Each start, converted back to a lunar date, must be month 8 day 15 of successive
			// lunar years starting at THIS_YEAR.
			ChineseDate day = new ChineseDate(local(starts.get(i)).toLocalDate());
			assertEquals(THIS_YEAR + i, day.getChineseYear());
			assertEquals(8, day.getMonth());
			assertEquals(15, day.getDay());
			// The hour stays at 9 even though the solar day moves every year.
			assertEquals(9, local(starts.get(i)).getHour());
		}
		assertEquals(Collections.nCopies(11, 1L), Calendars.reminders(title));
	}

	static LocalDate nextMidAutumn() {
		// Tries lunar month 8 day 15 from last year onward and returns the first one whose solar
		// day is today or later, so the seeded event falls inside the index's list.
		for (int year = THIS_YEAR - 1;; year++) {
			ChineseDate day = new ChineseDate(year, 8, 15, false);
			LocalDate solar = LocalDate.of(day.getGregorianYear(), day.getGregorianMonthBase1(), day.getGregorianDay());
			if (!solar.isBefore(LocalDate.now())) {
				return solar;
			}
		}
	}

	@Test
	public void updateFillsFromTheChosenBirthdayAndReplacesIt() throws Exception {
		String title = "奶奶,1940,农历:08月15日";
		long start = millis(nextMidAutumn().atTime(8, 0));
		long id = Calendars.event(title, Calendars.DESCRIPTION, start, 1, 2880);
		BirthdayView index = open(BirthdayView.class);
		ListView list = (ListView) index.findViewById(R.id.ListView_catalog);
		// A long click picks row 0 as the row the context menu acts on.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Menu item 1 is update; item 0 is delete, as the delete test shows.
		index.onContextItemSelected(new RoboMenuItem(1));
		UpdateDayView update = (UpdateDayView) next(index);
		idle();

		assertEquals("奶奶", update.edtTitle.getText().toString());
		assertTrue(update.isLunar.isChecked());
		assertEquals(1940, update.dateBirthday.getYear());
		// DatePicker months start at 0, so 7 is the eighth month.
		assertEquals(7, update.dateBirthday.getMonth());
		assertEquals(15, update.dateBirthday.getDayOfMonth());
		// The hour 8 comes from the event's 08:00 start.
		assertEquals(8, (int) update.timePicker.getCurrentHour());
		// Position 1 matches the event's 2880-minute reminder.
		assertEquals(1, update.spRemind.getSelectedItemPosition());

		update.edt.setText("外婆");
		update.btn.performClick();
		idle();
		// Update removes every event of the old title along with its reminders, then adds 11 years
		// of the edited title.
		assertTrue(Calendars.starts(title).isEmpty());
		assertTrue(Calendars.column("reminders", "minutes", "event_id = ?", Long.toString(id)).isEmpty());
		String edited = "外婆,1940,农历:08月15日";
		assertEquals(11, Calendars.starts(edited).size());
		// One of the new events starts at the old start, so the date and time were kept.
		assertTrue(Calendars.starts(edited).contains(start));
		assertEquals(11, Collections.frequency(Calendars.reminders(edited), 2880L));
	}

	@Test
	public void deleteRemovesEveryEventOfTheTitleAndItsReminders() {
		String title = "爸爸,1958,公历:01月01日";
		// The id is kept so the 1440-minute reminder can be checked after the delete.
		long id = Calendars.event(title, Calendars.DESCRIPTION, Calendars.daysFromNow(3), 1, 1440);
		// 500 days out lies beyond the list's one-year window, yet it is still deleted, because
		// the delete matches by title.
		Calendars.event(title, Calendars.DESCRIPTION, Calendars.daysFromNow(500), 1);
		Calendars.event("妈妈,1960,公历:01月01日", Calendars.DESCRIPTION, Calendars.daysFromNow(5), 1);
		BirthdayView index = open(BirthdayView.class);
		ListView list = (ListView) index.findViewById(R.id.ListView_catalog);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		index.onContextItemSelected(new RoboMenuItem(0));

		assertTrue(Calendars.starts(title).isEmpty());
		assertTrue(Calendars.column("reminders", "minutes", "event_id = ?", Long.toString(id)).isEmpty());
		// The list is refreshed, and only the other title remains.
		assertEquals(1, list.getCount());
		assertEquals("妈妈,1960,公历:01月01日", title(list, 0));
	}

	@Test
	public void toolbarCellsGoToTheirScreens() {
		String[] screens = { ".BirthdayView", ".AddDayView", ".BakView" };
		BirthdayView index = open(BirthdayView.class);
		BakView bak = open(BakView.class);
		// A signed-out BakView redirects to login at once; reading that intent here empties the
		// queue before the loop.
		assertEquals(".LoginView", started(bak));
		for (int cell = 0; cell < 3; cell++) {
			((GridView) index.findViewById(R.id.GridView_toolbar)).performItemClick(null, cell, cell);
			assertEquals(screens[cell], started(index));
			((GridView) bak.findViewById(R.id.GridView_toolbar)).performItemClick(null, cell, cell);
			assertEquals(screens[cell], started(bak));
		}
	}

	@Test
	public void backKeyAsksBeforeQuitting() {
		BirthdayView index = open(BirthdayView.class);
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			// The first pass presses cancel and the activity must stay open; the second presses OK
			// and it finishes.
			index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(index.getString(R.string.quit_confirm), shadowOf(ask).getMessage());
			assertFalse(index.isFinishing());
			ask.getButton(button).performClick();
			idle();
		}
		assertTrue(index.isFinishing());
	}

	@Test
	public void harmlessMistakesAreShown() {
		AddDayView add = open(AddDayView.class);
		// OK with an empty title shows a toast and adds no event.
		add.btn.performClick();
		idle();
		assertEquals(add.getString(R.string.plz_input_title), ShadowToast.getTextOfLatestToast());
		assertTrue(Calendars.column("events", "_id", "description = ?", Calendars.DESCRIPTION).isEmpty());

		BirthdayView index = open(BirthdayView.class);
		for (int item = 0; item < 2; item++) {
			// Resetting makes each check read a fresh toast rather than the previous one.
			ShadowToast.reset();
			// No row was long-clicked, so both delete and update ask the user to choose a day
			// first.
			index.onContextItemSelected(new RoboMenuItem(item));
			assertEquals(index.getString(R.string.choose_day), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(null, started(index));

		UpdateDayView update = open(UpdateDayView.class);
		// setUp cleared the update title, so the update screen shows a toast and returns to the
		// index.
		assertEquals(update.getString(R.string.plz_choose_update_item), ShadowToast.getTextOfLatestToast());
		assertEquals(".BirthdayView", started(update));
	}
}
