/*
 * Drives login, registration and the backup screen through Robolectric against a Backend and a
 * CalendarProvider. It checks toasts, alert dialogs, started screens and what the backend holds
 * afterwards. Each test begins signed out with an empty user name, because Var's static state
 * would otherwise carry over between tests. post reaches the backend through the app's
 * JsonTools.postUrl, so tests can seed accounts and backups or read them back without a screen.
 * register, login and press fill in a screen and click its button.
 */
package com.dorletor;

import static com.dorletor.BirthdayJobsTest.THIS_YEAR;
import static com.dorletor.BirthdayJobsTest.idle;
import static com.dorletor.BirthdayJobsTest.millis;
import static com.dorletor.BirthdayJobsTest.next;
import static com.dorletor.BirthdayJobsTest.open;
import static com.dorletor.BirthdayJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import backend.Backend;
import calendar.CalendarProvider;

import com.utl.data.Var;
import com.utl.json.JsonTools;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account and backup jobs, driven through the screens against the web backend's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// Registers CalendarProvider under the com.android.calendar authority, so the app's
		// calendar URIs reach it.
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		backend = new Backend();
		// Var is static, so the sign-in state left by an earlier test is reset here.
		Var.setIsLogin(false);
		Var.setUserName("");
	}

	@After
	public void tearDown() {
		// Each test gets a new Backend in setUp and stops it here.
		backend.stop();
	}

	/** posts the user and one more field to the backend, through the app's own client */
	static String post(String url, String user, String field, String value) throws Exception {
		// vc_user_code always carries the user; the second pair is the field the endpoint takes,
		// such as vc_password for login or vc_content for a backup.
		List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("vc_user_code", user), new BasicNameValuePair(field, value));
		return JsonTools.postUrl(url, params);
	}

	static void register(RegisterView register, String name, String password, String confirm, String mail) {
		register.userName.setText(name);
		register.password.setText(password);
		register.passwordConfirm.setText(confirm);
		register.mail.setText(mail);
		// Clicking OK runs the screen's own checks on the values set above.
		register.btnOK.performClick();
	}

	static LoginView login(String name, String password, boolean remember) {
		LoginView login = open(LoginView.class);
		login.userName.setText(name);
		login.password.setText(password);
		// This choice decides whether BakView later signs in by itself.
		login.cbxRemindMe.setChecked(remember);
		login.btnOK.performClick();
		return login;
	}

	static AlertDialog press(BakView bak, int button) {
		// idle runs the main looper so the posted work finishes and its dialog exists before it is
		// read.
		bak.findViewById(button).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void registerFromLoginThenOnToLogin() throws Exception {
		LoginView login = open(LoginView.class);
		login.btnRegister.performClick();
		// LoginView's register button started the register screen, and next opens it.
		RegisterView register = (RegisterView) next(login);
		register(register, "tom_2", "secret", "secret", "tom@mail.example");
		// The success toast ends with the new user name.
		assertEquals(register.getString(R.string.register_success) + "tom_2", ShadowToast.getTextOfLatestToast());
		assertEquals(".LoginView", started(register));
		assertFalse(backend.plain.contains("/user/register.php"));
		// Logging in with the same name and password answers "1", showing that the account
		// registered through the screen exists.
		assertEquals("1", post("https://app.example/user/login.php", "tom_2", "vc_password", "secret"));
	}

	@Test
	public void loginRemembersTheUserSoBakSignsInByItself() throws Exception {
		// Seeds the account directly, so only the login screen is under test.
		post("http://app.example/user/register.php", "tom_2", "vc_password", "secret");
		LoginView login = login("tom_2", "secret", true);
		assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals(".BakView", started(login));

		// The flag is cleared while the preferences still hold the user, to show BakView restoring
		// the name by itself.
		Var.setIsLogin(false);
		BakView bak = open(BakView.class);
		assertEquals("tom_2", Var.getUserName());
		// No redirect, no dialog and no login request: the remembered user was enough.
		assertNull(started(bak));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(backend.plain.contains("/user/login.php"));
	}

	@Test
	public void wrongPasswordShowsTheBackendsMessage() throws Exception {
		post("http://app.example/user/register.php", "tom_2", "vc_password", "secret");
		LoginView login = login("tom_2", "guess", false);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.login_failed), shadowOf(failed).getTitle());
		// The dialog's message is the backend's own reply text.
		assertEquals("wrong user name or password", shadowOf(failed).getMessage());
		assertFalse(Var.getIsLogin());
	}

	@Test
	public void backupSendsTheComingBirthdays() throws Exception {
		Var.setIsLogin(true);
		Var.setUserName("tom_2");
		// Only the event ten days ahead is backed up; the one three days back is not, so the count
		// is 1.
		long start = Calendars.daysFromNow(10);
		// Reminders of 1 and 4320 minutes are stored; only 4320 shows up in the backup.
		long id = Calendars.event("妈妈,1960,公历:05月20日", Calendars.DESCRIPTION, start, 1, 4320);
		Calendars.event("past", Calendars.DESCRIPTION, Calendars.daysFromNow(-3), 1);
		BakView bak = open(BakView.class);
		AlertDialog done = press(bak, R.id.btnBak);

		assertEquals(bak.getString(R.string.backup_success), shadowOf(done).getTitle());
		assertEquals(bak.getString(R.string.backup_data_num) + 1, shadowOf(done).getMessage());
		// Reading the backup back gives one record: id, title and start separated by "]]", then
		// the reminder minutes.
		assertEquals(id + "]]妈妈,1960,公历:05月20日]]" + start + "]]4320", post("http://backup.example/bak/getbak.php", "tom_2", "vc_content", ""));
	}

	@Test
	public void recoverAddsTheBirthdaysTheCalendarLacks() throws Exception {
		Var.setIsLogin(true);
		Var.setUserName("tom_2");
		Calendars.event("爸爸,1958,公历:01月01日", Calendars.DESCRIPTION, Calendars.daysFromNow(10), 1);
		long may20 = millis(LocalDateTime.of(THIS_YEAR, 5, 20, 9, 30));
		// Records are joined by "@@": event 3's title is already in the calendar, while event 7 is
		// new.
		post("http://backup.example/bak/bak.php", "tom_2", "vc_content",
				"3]]爸爸,1958,公历:01月01日]]" + Calendars.daysFromNow(10) + "@@7]]妈妈,1960,公历:05月20日]]" + may20 + "]]4320");
		BakView bak = open(BakView.class);
		AlertDialog done = press(bak, R.id.btnRecover);

		assertEquals(bak.getString(R.string.recover_success), shadowOf(done).getTitle());
		assertEquals(bak.getString(R.string.recover_data_num) + 1, shadowOf(done).getMessage());
		// The title that already exists is left with its single event, so only the missing
		// birthday is counted.
		assertEquals(1, Calendars.starts("爸爸,1958,公历:01月01日").size());
		List<Long> starts = Calendars.starts("妈妈,1960,公历:05月20日");
		assertEquals(11, starts.size());
		assertEquals(millis(LocalDateTime.of(THIS_YEAR, 5, 20, 19, 0)), (long) starts.get(0));
		// Each of the 11 recovered events carries the 4320-minute reminder from the backup.
		assertEquals(11, Collections.frequency(Calendars.reminders("妈妈,1960,公历:05月20日"), 4320L));
	}

	@Test
	public void recoverWithTheServerDownShowsTheFailure() throws Exception {
		Var.setIsLogin(true);
		Var.setUserName("tom_2");
		// The backend stops before the screen opens, so the recover request fails.
		backend.stop();
		BakView bak = open(BakView.class);
		AlertDialog failed = press(bak, R.id.btnRecover);
		assertEquals(bak.getString(R.string.recover_fail), shadowOf(failed).getTitle());
	}

	@Test
	public void harmlessMistakesAreShown() throws Exception {
		BakView bak = open(BakView.class);
		// Opening BakView while signed out toasts login_failed and redirects to login.
		assertEquals(bak.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(".LoginView", started(bak));

		RegisterView register = open(RegisterView.class);
		// Each case breaks one rule: an empty name, a confirm that differs, and a mail without @
		// and a domain. The toasts expected are the messages at the same index.
		String[][] cases = { { "", "secret", "secret", "tom@mail.example" }, { "tom_2", "secret", "other", "tom@mail.example" },
				{ "tom_2", "secret", "secret", "tom at mail" } };
		int[] messages = { R.string.login_miss_user, R.string.login_miss_pass, R.string.mail_check_error };
		for (int i = 0; i < cases.length; i++) {
			register(register, cases[i][0], cases[i][1], cases[i][2], cases[i][3]);
			assertEquals(register.getString(messages[i]), ShadowToast.getTextOfLatestToast());
		}
		// No case got past the checks, so the register screen started nothing.
		assertNull(started(register));

		LoginView login = login("tom_2", "", false);
		assertEquals(login.getString(R.string.login_miss_pass), ShadowToast.getTextOfLatestToast());
		assertNull(started(login));

		Var.setIsLogin(true);
		Var.setUserName("nobody");
		// A signed-in user with no stored backup: recover fails, and the message puts the
		// backend's reason after the fail text.
		AlertDialog failed = press(open(BakView.class), R.id.btnRecover);
		assertEquals(login.getString(R.string.recover_fail), shadowOf(failed).getTitle());
		assertEquals(login.getString(R.string.recover_fail) + "no backup", shadowOf(failed).getMessage());
	}
}
