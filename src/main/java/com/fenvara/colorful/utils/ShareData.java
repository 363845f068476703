package com.fenvara.colorful.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in SharedPreferences: the default activity, the first-load flag, and the colour and
 * colour type (0 full colour, 1 wheel) of each preset button index.
 */
public class ShareData {
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("colorful", Context.MODE_PRIVATE);
    }

    public static void setDefaultActivity(Context context, int activity) {
        getPreferences(context).edit().putInt("default_activity", activity).apply();
    }

    /**
     * True only on the first call ever; the call itself marks the first load as done.
     */
    public static boolean isFirstLoad(Context context) {
        boolean firstLoad = getPreferences(context).getBoolean("first_load", true);
        if (firstLoad) {
            getPreferences(context).edit().putBoolean("first_load", false).apply();
        }
        return firstLoad;
    }

    public static void setColorByIndex(Context context, int index, int r, int g, int b) {
        getPreferences(context).edit().putInt("color" + index, (r << 16) | (g << 8) | b).apply();
    }

    /**
     * Returns {r, g, b}; {0, 0, 0} when nothing is stored for the index.
     */
    public static int[] getColorByIndex(Context context, int index) {
        int color = getPreferences(context).getInt("color" + index, 0);
        return new int[]{(color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF};
    }

    public static void setColorTypeByIndex(Context context, int index, int colorType) {
        getPreferences(context).edit().putInt("color_type" + index, colorType).apply();
    }

    public static int getColorTypeByIndex(Context context, int index) {
        return getPreferences(context).getInt("color_type" + index, 0);
    }
}
