/*
 * Returns true only when VERSIONDATE parses as yyyy-MM-dd and the start of that day lies before
 * the current time; a parse failure returns false.
 */
package com.oblenix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

	public static boolean checkDateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		boolean flag = false;
		try {
			flag = sdf.parse(DataConstants.VERSIONDATE).before(new Date());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return flag;
	}
}
