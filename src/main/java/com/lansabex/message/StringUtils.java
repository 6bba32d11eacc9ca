package com.lansabex.message;

public final class StringUtils {

	/**
	 * String is null or "" then return true;
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		// Only null and "" count as empty; whitespace such as " " does not.
		if (str == null || "".equals(str))
			return true;

		return false;
	}
}
