/*
 * Loads the "locales.String" bundle for the default locale once, when the class is initialized,
 * and serves both the bundle and single-key lookups from it.
 */
package com.zaldetra.pdfConverter.commons.fxmlUtils;

import java.util.Locale;
import java.util.ResourceBundle;

// 国际化辅助Util 单例
public class ResourceBundleUtil {
    private final static ResourceBundle resource = ResourceBundle.getBundle("locales.String", Locale.getDefault());

    private ResourceBundleUtil(){
    }

    public static ResourceBundle getResource() {
        return resource;
    }

    public static String getStringValue(String key){
        try {
            // A missing key prints a stack trace and returns a fixed placeholder text instead of
            // throwing.
            return resource.getString(key);
        }catch (Exception exception){
            try {
                throw new Exception("The key was not found!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "The key was not found!";
    }

}
