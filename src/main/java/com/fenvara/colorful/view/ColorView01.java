package com.fenvara.colorful.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Full-colour plate: hue from left to right, saturation from full at the top to none at the
 * bottom. The other colour views extend it with their own geometry.
 */
public class ColorView01 extends View {
    protected static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float touchX;
    protected float touchY;

    public ColorView01(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the touch position before any OnTouchListener runs, so a listener reading
     * getRGBArray() gets the colour under the finger now.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        touchX = Math.max(0, Math.min(event.getX(), getWidth()));
        touchY = Math.max(0, Math.min(event.getY(), getHeight()));
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * The colour at the last touch as {r, g, b}.
     */
    public int[] getRGBArray() {
        int color = colorAt(touchX, touchY);
        return new int[]{Color.red(color), Color.green(color), Color.blue(color)};
    }

    protected int colorAt(float x, float y) {
        return Color.HSVToColor(new float[]{360f * x / getWidth(), 1f - y / getHeight(), 1f});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
