/*
 * Stores string settings under one per-user Preferences node that all callers share. getValue
 * returns null for a key that was never set.
 */
package com.zaldetra.pdfConverter.commons;

import java.util.prefs.Preferences;

/**
 * Windows下保存配置(用户注册表 HKCU\Software\JavaSoft\Prefs)
 */
public class RegistryUtil {
    private static final Preferences PREFERENCES = Preferences.userRoot().node("zaldetra/pdfConverter");

    public static String getValue(String key) {
        return PREFERENCES.get(key, null);
    }

    public static void setValue(String key, String value) {
        // Preferences.put rejects a null key or value with NullPointerException, so passing null
        // cannot clear a setting.
        PREFERENCES.put(key, value);
    }
}
