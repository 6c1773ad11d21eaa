package com.velbevan.ezadsystem.util;

public final class StringUtil {
	/**
	 * Drops every trailing character found in chars: trimRight("a,b,,", ",") gives "a,b".
	 */
	public static String trimRight(String s, String chars) {
		int end = s.length();
		while (end > 0 && chars.indexOf(s.charAt(end - 1)) >= 0)
			end--;
		return s.substring(0, end);
	}
}
