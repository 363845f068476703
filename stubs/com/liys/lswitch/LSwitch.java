// Stand-in for the LSwitch view, written from this app's calls: a rounded track with a round thumb,
// green and on the right when checked.
package com.liys.lswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class LSwitch extends BaseSwitch {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        paint.setColor(isChecked ? Color.rgb(76, 175, 80) : Color.LTGRAY);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(isChecked ? getWidth() - radius : radius, radius, radius * 0.8f, paint);
    }
}
