/*
 * Null-safe string checks and trimming, each passed straight to commons-lang3 StringUtils.
 */
package com.lc.ibps.base.core.util.string;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具类，交给commons-lang3。
 */
public class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(String s) {
		return StringUtils.isEmpty(s);
	}

	public static boolean isNotEmpty(String s) {
		return StringUtils.isNotEmpty(s);
	}

	public static boolean isBlank(String s) {
		return StringUtils.isBlank(s);
	}

	public static boolean isNotBlank(String s) {
		return StringUtils.isNotBlank(s);
	}

	public static String trim(String s) {
		return StringUtils.trim(s);
	}

	/**
	 * 去掉两端的指定字符，如trimBoth("%abc%", "%")得到abc。
	 */
	public static String trimBoth(String s, String chars) {
		// strip treats chars as a set, not a sequence, so trimBoth("%%abc%", "%") also gives abc;
		// a null s gives null.
		return StringUtils.strip(s, chars);
	}
}
