/*
 * Converts RGB components to HSV through Android's Color.RGBToHSV.
 */
package com.fenvara.colorful.utils;

import android.graphics.Color;

public class RgbToHsv {

    /**
     * Returns {h 0-360, s 0-1, v 0-1}.
     */
    public static float[] rgbToHsv(int r, int g, int b) {
        float[] hsv = new float[3];
        Color.RGBToHSV(r, g, b, hsv);
        return hsv;
    }
}
