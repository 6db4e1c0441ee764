/*
 * Checks and filters form text: whole-string regex tests for an email and a six-digit code, and a
 * character filter for page-range input.
 */
package com.zaldetra.pdfConverter.commons;

public class RegularUtil {

    public static boolean isEmail(String str) {
        return str != null && str.matches("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
    }

    /**
     * 验证码为6位数字
     */
    public static boolean isVefCode(String str) {
        return str != null && str.matches("^\\d{6}$");
    }

    /**
     * 页码范围只保留数字、"-"和";"
     */
    public static String getPointStr(String str) {
        // Other characters are removed, not rejected, so "1,3-5" becomes "13-5". The result uses
        // the syntax that OtherUtils.getPoints parses.
        return str == null ? "" : str.replaceAll("[^0-9;-]", "");
    }
}
