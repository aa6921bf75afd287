/*
 * Launches whatever activity the manifest names as com.dorletor's launcher, after registering
 * CalendarProvider under the com.android.calendar authority and inserting five events. It then
 * checks that the launcher is BirthdayView and that its catalog list holds only the two events
 * that are upcoming, within a year and carry Calendars.DESCRIPTION, ordered by start time. The
 * list's rows are maps keyed by "title", and each row view shows that title and the start time.
 */
package com.dorletor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import calendar.CalendarProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the manifest's launcher, with the calendar stand-in in place, lists the birthdays of the coming year, by date;
 * other events, past ones and those more than a year ahead stay out. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherListsTheComingBirthdays() throws Exception {
		// The provider must be registered before the activity is set up, because the list is
		// already filled once setup() returns.
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		// The later event is inserted first, so the expected order in the list proves sorting by
		// start time rather than by insertion order.
		Calendars.event("妈妈,1960,公历:01月01日", Calendars.DESCRIPTION, Calendars.daysFromNow(20));
		Calendars.event("爸爸,1958,公历:01月01日", Calendars.DESCRIPTION, Calendars.daysFromNow(10));
		// Two days ago is in the past, so it must stay out.
		Calendars.event("past", Calendars.DESCRIPTION, Calendars.daysFromNow(-2));
		// 400 days ahead lies beyond the coming year.
		Calendars.event("later", Calendars.DESCRIPTION, Calendars.daysFromNow(400));
		Calendars.event("meeting", "work", Calendars.daysFromNow(5));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dorletor");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity start = Robolectric.buildActivity(launcher, launch).setup().get();

		ListView list = (ListView) start.findViewById(R.id.ListView_catalog);
		assertEquals(BirthdayView.class, launcher);
		assertEquals(2, list.getCount());
		assertEquals("爸爸,1958,公历:01月01日", ((Map<?, ?>) list.getItemAtPosition(0)).get("title"));
		assertEquals("妈妈,1960,公历:01月01日", ((Map<?, ?>) list.getItemAtPosition(1)).get("title"));
		// A null convertView makes the adapter build a fresh row view.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("爸爸,1958,公历:01月01日", ((TextView) first.findViewById(R.id.ItemTitle)).getText().toString());
		// The 10-day event starts 2 in the default zone, minute precision.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Calendars.daysFromNow(10))),
				((TextView) first.findViewById(R.id.ItemTime)).getText().toString());
	}
}
