/* Stand-in for the maker's helper utility (can't be had): the platform tests, from the os.name property. */
package com.ti.util.helper;

public class DVTHelper {
    public static boolean isLinux() {
        return System.getProperty("os.name").toLowerCase().contains("linux");
    }

    public static boolean isMac() {
        return System.getProperty("os.name").toLowerCase().contains("mac");
    }
}
