/*
 * Colour wheel picker on top of ColorView01. onDraw paints a hue sweep in a circle, then a
 * white-to-clear radial fade over it. colorAt works out the matching HSV from the touch's offset
 * from the centre.
 */
package com.fenvara.colorful.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;

/**
 * Colour wheel: hue by the angle clockwise from the right, saturation from none at the centre to
 * full at the rim and beyond.
 */
public class ColorView04 extends ColorView01 {

    public ColorView04(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int colorAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        // atan2 gives -180 to 180 with y growing downwards, and adding 360 then taking the
        // remainder maps this to 0 to 360 clockwise. For example, straight up (dx 0, dy -50) gives
        // 270.
        float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        // Distance over the radius, capped at 1, so corners outside the circle give full
        // saturation.
        float saturation = (float) Math.min(1, Math.hypot(dx, dy) / (Math.min(getWidth(), getHeight()) / 2f));
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setShader(new SweepGradient(cx, cy, HUES, null));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setShader(new RadialGradient(cx, cy, radius, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
