/*
 * Formats a song length given in milliseconds as minutes and seconds.
 */
package com.fenvara.colorful.utils;

import java.util.Locale;

public class DurtingUtils {

    /**
     * Milliseconds as "mm:ss".
     */
    public static String getDurtingString(int duration) {
        // For example 185000 gives 3 and 185 % 60 = 5, so "03:05"; minutes are not wrapped at 60.
        return String.format(Locale.US, "%02d:%02d", duration / 60000, duration / 1000 % 60);
    }
}
