/*
 * True only when Integer.parseInt accepts the string; null, decimals and values past the int
 * range, such as 2147483648, give false.
 */
package com.oblenix.util;

public class StringVerifyUtil {

	/**
	 * 是否为整数
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isInteger(String str) {

		boolean tag = false;

		try {
			Integer.parseInt(str);
			tag = true;
		} catch (NumberFormatException e) {
			tag = false;
		}

		return tag;
	}
}
