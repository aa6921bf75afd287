package com.utl.string;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexChk {
	public static boolean checkUsername(String s) {
		return s.matches("[A-Za-z0-9_]{3,20}");
	}

	public static boolean checkEmail(String s) {
		return s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** that group of the first match of regex in text, "" when none */
	public static String subTitle(String text, String regex, int group) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(group) : "";
	}
}
