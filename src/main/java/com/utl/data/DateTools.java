/*
 * Converts solar dates to lunar dates and back, both written as eight-digit strings, with hutool's
 * ChineseDate doing the calendar arithmetic. It also turns dates into epoch milliseconds.
 * getSolarDateTime and getLundarDateTime repeat one month and day over the ten years after the
 * given one; each lunar year is mapped to its own solar day. Strings are sliced at fixed
 * positions, so year, month and day must have exactly 4, 2 and 2 digits.
 */
package com.utl.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;

import cn.hutool.core.date.ChineseDate;
import cn.hutool.core.date.chinese.LunarInfo;

/** Dates as "yyyyMMdd" strings and their local midnights in ms; lunar dates through hutool's ChineseDate. */
public class DateTools {
	/**
	 * Pads on the left up to len characters and leaves longer strings as they are; for example,
	 * lrpad("7", 2, '0') gives "07".
	 */
	public static String lrpad(String s, int len, char c) {
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < len; i++) {
			sb.append(c);
		}
		return sb.append(s).toString();
	}

	public static String toLundar(String sSolar) {
		// Slices the string at fixed positions; for example, "19600520" gives 1960, 5 and 20.
		return toLundar(Integer.parseInt(sSolar.substring(0, 4)), Integer.parseInt(getMonthAsString(sSolar)), Integer.parseInt(getDayAsString(sSolar)));
	}

	public static String toLundar(int year, int month, int day) {
		ChineseDate lundar = new ChineseDate(LocalDate.of(year, month, day));
		// hutool counts a leap month as the month after it
		int nMonth = lundar.isLeapMonth() ? lundar.getMonth() - 1 : lundar.getMonth();
		// The lunar year comes first, then the two-digit month and day, so lunar month 8 day 15
		// ends in "0815".
		return lundar.getChineseYear() + lrpad(Integer.toString(nMonth), 2, '0') + lrpad(Integer.toString(lundar.getDay()), 2, '0');
	}

	public static String getMonthAsString(String s) {
		return s.substring(4, 6);
	}

	public static String getDayAsString(String s) {
		return s.substring(6, 8);
	}

	public static Long getSolarFirstDateTime(String sSolar) throws ParseException {
		// Midnight at the start of that day in the default time zone.
		return new SimpleDateFormat("yyyyMMdd").parse(sSolar).getTime();
	}

	public static ArrayList<Long> getSolarDateTime(String sSolar) throws ParseException {
		return getDateTime(sSolar, false);
	}

	public static Long getLundarFirstDateTime(String sLundar) throws ParseException {
		int nYear = Integer.parseInt(sLundar.substring(0, 4));
		int nMonth = Integer.parseInt(getMonthAsString(sLundar));
		// a month that has no day 30 ends on its 29th
		int nDay = Math.min(Integer.parseInt(getDayAsString(sLundar)), LunarInfo.monthDays(nYear, nMonth));
		// false asks for the ordinary month of that number, not the leap one.
		ChineseDate lundar = new ChineseDate(nYear, nMonth, nDay, false);
		// The solar date is rebuilt as an eight-digit string and parsed to its local midnight.
		return getSolarFirstDateTime(lundar.getGregorianYear() + lrpad(Integer.toString(lundar.getGregorianMonthBase1()), 2, '0')
				+ lrpad(Integer.toString(lundar.getGregorianDay()), 2, '0'));
	}

	public static ArrayList<Long> getLundarDateTime(String sLundar) throws ParseException {
		return getDateTime(sLundar, true);
	}

	/** the same month and day in each of the following ten years */
	private static ArrayList<Long> getDateTime(String s, boolean isLundar) throws ParseException {
		ArrayList<Long> list = new ArrayList<Long>();
		int nYear = Integer.parseInt(s.substring(0, 4));
		// For base year Y, this covers years Y+1 through Y+10, and each keeps the same
		// month-and-day suffix.
		for (int i = 1; i <= 10; i++) {
			// substring(4) keeps the month and day as given. For lunar strings each year is
			// converted on its own, so the solar day moves from year to year.
			String sDay = (nYear + i) + s.substring(4);
			list.add(isLundar ? getLundarFirstDateTime(sDay) : getSolarFirstDateTime(sDay));
		}
		return list;
	}
}
