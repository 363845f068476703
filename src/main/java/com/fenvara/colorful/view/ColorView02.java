/*
 * Warm/cold picker built on ColorView01. It keeps the base class's clamped touch tracking and
 * getRGBArray, but replaces colorAt and onDraw with a two-colour blend along x and reports when
 * the finger lifts. Because touchX is clamped to the view, the reported value stays within 0 to
 * 1000.
 */
package com.fenvara.colorful.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.graphics.ColorUtils;

/**
 * Warm/cold bar: warm at the left, cold at the right. When the finger lifts, the listener gets the
 * position as a value from 0 (warm) to 1000 (cold).
 */
public class ColorView02 extends ColorView01 {
    private static final int WARM = Color.rgb(255, 160, 60);
    private static final int COLD = Color.rgb(190, 215, 255);
    private OnUpActionListener onUpActionListener;

    public interface OnUpActionListener {
        void OnUp(int hsvType);
    }

    public ColorView02(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUpActionListener(OnUpActionListener onUpActionListener) {
        this.onUpActionListener = onUpActionListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && onUpActionListener != null) {
            // For example, lifting at x 150 in a 600-wide view reports 250.
            onUpActionListener.OnUp((int) (1000 * touchX / getWidth()));
        }
        return true;
    }

    @Override
    protected int colorAt(float x, float y) {
        // The fraction along the width is 0 at WARM and 1 at COLD; y is ignored, so each column
        // has one colour.
        return ColorUtils.blendARGB(WARM, COLD, x / getWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, WARM, COLD, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
