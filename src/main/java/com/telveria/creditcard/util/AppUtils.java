package com.telveria.creditcard.util;

/**
 * The installed version name, set by MyApplication at start.
 */
public class AppUtils {
    public static String versionName;

    public static String getVersionName() {
        return versionName;
    }
}
