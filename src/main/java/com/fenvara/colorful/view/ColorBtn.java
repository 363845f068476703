/*
 * Custom view that draws a filled circle with a thin grey border, an optional wider ring and an
 * optional tick, all sized from the smaller half of the view. Each setter stores its value and
 * invalidates, so onDraw repaints with the latest colour, type and selection. The colour from the
 * layout is only the starting value.
 */
package com.fenvara.colorful.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round colour button with a grey outline, so white shows too. Its first colour comes from
 * android:color in the layout; the check mark shows the selected button, and type 2 (warm/cold)
 * gets a warm ring.
 */
public class ColorBtn extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;
    private boolean showHook;
    private int btnType;

    public ColorBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:color from the layout attributes, giving white when it is not set; the
        // TypedArray must be recycled after use.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.color});
        color = array.getColor(0, Color.WHITE);
        array.recycle();
        // Clickable so that the view takes taps and click listeners without setup in the layout.
        setClickable(true);
    }

    /**
     * Expects at least three values, r, g and b, like the array ShareData.getColorByIndex returns.
     */
    public void setBackGroundColor(int[] rgb) {
        setBackGroundColor(rgb[0], rgb[1], rgb[2]);
    }

    public void setBackGroundColor(int r, int g, int b) {
        color = Color.rgb(r, g, b);
        invalidate();
    }

    public void setShowHook(boolean showHook) {
        this.showHook = showHook;
        invalidate();
    }

    public void setBtnType(int btnType) {
        this.btnType = btnType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Uses the smaller half-side so the circles fit a non-square view. The fill uses 75% of it
        // and the ring 90%; for example, a 100×80 view gives radius 40, fill 30 and ring 36.
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius * 0.75f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius * 0.04f);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius * 0.75f, paint);
        // This width is set once and serves both the warm ring and the tick.
        paint.setStrokeWidth(radius * 0.12f);
        if (btnType == 2) {
            paint.setColor(Color.rgb(255, 150, 40));
            canvas.drawCircle(cx, cy, radius * 0.9f, paint);
        }
        if (showHook) {
            // Dark on light colours, white on dark ones.
            boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 150000;
            paint.setColor(light ? Color.BLACK : Color.WHITE);
            // Two strokes make the tick: down to the right from the left, then up to the right.
            canvas.drawLine(cx - radius * 0.35f, cy, cx - radius * 0.1f, cy + radius * 0.3f, paint);
            canvas.drawLine(cx - radius * 0.1f, cy + radius * 0.3f, cx + radius * 0.4f, cy - radius * 0.3f, paint);
        }
    }
}
