package com.bralatix.util;

public class StringUtil {
	/**
	 * Strips every leading and trailing character that occurs in chars.
	 */
	public static String trim(String s, String chars) {
		int begin = 0, end = s.length();
		while (begin < end && chars.indexOf(s.charAt(begin)) >= 0)
			++begin;
		while (end > begin && chars.indexOf(s.charAt(end - 1)) >= 0)
			--end;
		return s.substring(begin, end);
	}
}
