/*
 * Zero-pads values to a fixed width and formats or parses dates with a given pattern.
 */
package com.selvilor.fitzap.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtil {

	public static String formatInt(String sTmp, int nLen){
		// Keeps the last nLen characters of ten zeros plus the value: ("5", 3) gives 005, ("1234",
		// 2) gives 34.
		String _format = "0000000000" + sTmp;
		return _format.substring(_format.length() - nLen, _format.length()); 
	}

	public static String formatInt(int ihh, int nLen) {
		String _format = "0000000000" + Integer.toString(ihh);
		return _format.substring(_format.length() - nLen, _format.length()); 
	}

	public static String formatDate(Date dt,String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format); //\u683c\u5f0f\u5316\u65f6\u95f4 
		return sdf.format(dt);
	}

	public static Date parseDate(String sTmp,String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format); //\u683c\u5f0f\u5316\u65f6\u95f4 
		try{
            // Any parse failure returns null instead of throwing.
            return  sdf.parse(sTmp);
		}catch(Exception ex){
			return null;
		}
	}
	
}
