/*
 * Grey-scale picker that reuses ColorView01's clamped touch tracking and getRGBArray and only
 * swaps colorAt and onDraw.
 */
package com.fenvara.colorful.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * Grey scale: black at the left, white at the right.
 */
public class ColorView03 extends ColorView01 {

    public ColorView03(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int colorAt(float x, float y) {
        // For example, x 120 in a 240-wide view gives 127, since the cast drops the .5 of 127.5.
        int grey = (int) (255 * x / getWidth());
        return Color.rgb(grey, grey, grey);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, Color.BLACK, Color.WHITE, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
