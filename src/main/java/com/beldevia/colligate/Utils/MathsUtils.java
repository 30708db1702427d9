/*
 * Formats doubles as fixed-point text with two or three decimals, using the default locale's
 * decimal separator.
 */
package com.beldevia.colligate.Utils;

public class MathsUtils {

    /**
     * 保留两位小数
     */
    public static String reserve2decimal(double value) {
        return String.format("%.2f", value);
    }

    /**
     * 保留3位小数
     */
    public static String reserve3decimal(double value) {
        return String.format("%.3f", value);
    }
}
