/*
 * Reports which platform the JVM runs on by testing the os.name and os.arch properties.
 * SystemInfoUtils uses it to pick the native file-manager command.
 */
package com.zaldetra.pdfConverter.commons;

public class OsInfoUtil {
    /**
     * Read once when the class loads and lowercased, so every check below is a case-insensitive
     * substring test.
     */
    private static final String OS = System.getProperty("os.name").toLowerCase();

    public static boolean isWindows() {
        return OS.contains("windows");
    }

    public static boolean isMacOS() {
        // The two Mac checks exclude each other: a name with "mac" and "os x" counts as MacOSX,
        // and one with "mac" but no "os x" counts as MacOS.
        return OS.contains("mac") && !OS.contains("os x");
    }

    public static boolean isMacOSX() {
        return OS.contains("mac") && OS.contains("os x");
    }

    public static boolean is32BitSystem() {
        // Any architecture name without "64" counts as 32-bit: "x86" gives true and "amd64" gives
        // false.
        return !System.getProperty("os.arch").contains("64");
    }
}
