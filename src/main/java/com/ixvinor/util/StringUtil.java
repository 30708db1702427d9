package com.ixvinor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * {@code value}, or {@code defaultValue} when value is null or "".
     */
    public static String isNull(String value, String defaultValue) {
        return isEmpty(value) ? defaultValue : value;
    }

    public static String getDateFormat(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
