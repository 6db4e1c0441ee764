/*
 * Holds string helpers without state, for paths, quoting, version text and filtering user input
 * down to allowed characters. Each filter maps null to "", while fixPath keeps null as null.
 */
package com.zaldetra.pdfConverter.commons;

/**
 * 字符串辅助类
 */
public class StringUtils {

    public static boolean isNullOrEmptyOrBlank(String str) {
        // trim removes every char up to U+0020, so text made only of tabs or newlines also counts
        // as blank.
        return str == null || str.trim().isEmpty();
    }

    /**
     * 路径分隔符统一为"/",并去掉重复的分隔符. 例如 "C:\docs\/a.pdf" 得到 "C:/docs/a.pdf"
     */
    public static String fixPath(String path) {
        if (path == null) {
            return null;
        }
        // Backslashes are turned into slashes first, so mixed runs such as "\/" collapse into a
        // single "/".
        return path.replace('\\', '/').replaceAll("/{2,}", "/");
    }

    public static String addQuotationMarks(String str) {
        // Nothing is escaped: quotes inside the text pass through unchanged, and null becomes the
        // text null inside quotes.
        return "\"" + str + "\"";
    }

    /**
     * 激活码只保留英文字母和数字
     */
    public static String getActivationCode(String str) {
        return str == null ? "" : str.replaceAll("[^A-Za-z0-9]", "");
    }

    public static String getNumberOnly(String str) {
        return str == null ? "" : str.replaceAll("[^0-9]", "");
    }

    /**
     * 密码只保留可见的ASCII字符(不含空格)
     */
    public static String getPasswordChar(String str) {
        // Keeps only the characters 0x21 to 0x7E, so spaces, control characters and all non-ASCII
        // letters are dropped.
        return str == null ? "" : str.replaceAll("[^\\x21-\\x7E]", "");
    }

    /**
     * 取出版本号部分,例如 "v1.1.6 beta" 得到 "1.1.6"
     */
    public static String getVersionStr(String str) {
        if (str == null) {
            return "";
        }
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\d+\\.\\d+\\.\\d+").matcher(str);
        // The first x.y.z match wins, so "1.2.3 build 4.5.6" gives "1.2.3". Text with only two
        // parts, such as "2.10", is returned whole after trimming.
        return matcher.find() ? matcher.group() : str.trim();
    }
}
