/*
 * Exercises the static helpers in DateTools and RegexChk with fixed inputs. Date strings are in
 * yyyyMMdd form, and expected instants come from midnight. That makes every date assertion assume
 * DateTools returns local midnight in the JVM's default zone.
 */
package com.utl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.utl.data.DateTools;
import com.utl.string.RegexChk;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import org.junit.Test;

/** The rules the birthday and account jobs rest on: dates (solar and lunar) and input checks. */
public class RulesTest {
	/**
	 * This gives the epoch milliseconds of the day's start in the system default zone, for example
	 * midnight(2026, 5, 20) for the 20th of May 2026.
	 */
	static long midnight(int year, int month, int day) {
		return LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	@Test
	public void solarDatesAreThisDayAndTheSameDayOfTheNextTenYears() throws Exception {
		// lrpad left-pads to the given width with the given character, and a value already at that
		// width comes back unchanged.
		assertEquals("05", DateTools.lrpad("5", 2, '0'));
		assertEquals("12", DateTools.lrpad("12", 2, '0'));
		assertEquals(midnight(2026, 5, 20), (long) DateTools.getSolarFirstDateTime("20260520"));
		// The ten entries cover the following years, 2027 through 2036, so the given year itself
		// is left out.
		List<Long> years = DateTools.getSolarDateTime("20260520");
		assertEquals(10, years.size());
		assertEquals(midnight(2027, 5, 20), (long) years.get(0));
		assertEquals(midnight(2036, 5, 20), (long) years.get(9));
	}

	@Test
	public void lunarDatesConvertBothWays() throws Exception {
		// The solar 2027-09-15 maps to lunar month 08, day 15.
		assertEquals("20270815", DateTools.toLundar("20270915"));
		assertEquals("08", DateTools.getMonthAsString("20270815"));
		assertEquals("15", DateTools.getDayAsString("20270815"));
		// 2023-04-01 lies in the leap second month: it keeps the month's own number
		assertEquals("20230211", DateTools.toLundar(2023, 4, 1));
		// This is the reverse conversion, taking the lunar date back to solar midnight.
		assertEquals(midnight(2027, 9, 15), (long) DateTools.getLundarFirstDateTime("20270815"));
		// A 2026 lunar date yields its first repeat in lunar 2027, which falls on solar
		// 2027-09-15.
		List<Long> years = DateTools.getLundarDateTime("20260815");
		assertEquals(10, years.size());
		assertEquals(midnight(2027, 9, 15), (long) years.get(0));
		// the twelfth month of 2024 has no day 30: its last day stands in
		assertEquals(midnight(2025, 1, 28), (long) DateTools.getLundarFirstDateTime("20241230"));
	}

	@Test
	public void userNamesAndMailsAreChecked() {
		// "tom_2" passes, while two characters, a space and 21 characters each fail.
		assertTrue(RegexChk.checkUsername("tom_2"));
		assertFalse(RegexChk.checkUsername("to"));
		assertFalse(RegexChk.checkUsername("tom smith"));
		assertFalse(RegexChk.checkUsername("abcdefghijklmnopqrstu"));
		// The address needs an @ and a dotted domain.
		assertTrue(RegexChk.checkEmail("tom.smith@mail.example"));
		assertFalse(RegexChk.checkEmail("tom@mail"));
		assertFalse(RegexChk.checkEmail("tom mail.example"));
	}

	@Test
	public void titlesGiveTheirNameAndYear() {
		String title = "妈妈,1960,公历:05月20日";
		// subTitle returns the given match of the pattern. The lookbehind selects the field after
		// the first comma, and a pattern with no match yields "".
		assertEquals("妈妈", RegexChk.subTitle(title, "[^,]*", 0));
		assertEquals("1960", RegexChk.subTitle(title, "(?<=,)[^,]*", 0));
		assertEquals("", RegexChk.subTitle(title, "\\d{5}", 0));
	}
}
