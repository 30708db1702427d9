/*
 * Static regex checks for form input; each compiles its pattern on every call and uses matches(),
 * so the whole string must fit, not just a part of it.
 */
package com.beldevia.colligate.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputUtils {

    public static boolean isPhone(String value) {
        // A 1 followed by exactly ten digits, eleven in all: "10000000000" passes, while a
        // ten-digit "1000000000" fails.
        Pattern phone = Pattern.compile("1\\d{10}");
        Matcher m = phone.matcher(value);
        return m.matches();
    }

    public static boolean isCard(String value) {
        Pattern pattern = Pattern.compile("\\d{16,19}");
        Matcher m = pattern.matcher(value);
        return m.matches();
    }

    /**
     * 只能输入最多两位小数的正数
     * <p>
     * ^\d+  :以数字开头, +代表1个或多个数字
     * [.]?  :小数点, ?代表0个或1个小数点
     * \d{0,2}$ :后面有0个或1个或2个数字结尾, $代表结束位
     */
    public static boolean isNumber(String value) {
        // For example, "12." and "0.5" pass, while ".5" and "1.234" fail.
        Pattern pattern = Pattern.compile("^\\d+\\.?\\d{0,2}$");
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    public static boolean isString(String value) {
        Pattern pattern = Pattern.compile("\\w+");
        Matcher m = pattern.matcher(value);
        return m.matches();
    }






}
