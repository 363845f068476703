// Stand-in for SegmentedButtonGroup, written from this app's calls: a row whose children from the
// layout are the segments; tapping one, or setPosition, selects it and tells the listener.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SegmentedButtonGroup extends LinearLayout {
    private static final int SELECTED = Color.rgb(63, 81, 181);
    private static final int UNSELECTED = Color.rgb(224, 224, 224);
    private int position;
    private OnPositionChangedListener listener;

    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int segment = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPosition(segment, true);
                }
            });
        }
        showPosition();
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The animated argument is ignored here and the selection changes at once, whereas the
     * library's SegmentedButtonGroup animates the move to the new segment when it is true.
     */
    public void setPosition(int position, boolean animated) {
        this.position = position;
        showPosition();
        if (listener != null) {
            listener.onPositionChanged(position);
        }
    }

    private void showPosition() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == position);
            child.setBackgroundColor(i == position ? SELECTED : UNSELECTED);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? Color.WHITE : Color.BLACK);
            }
        }
    }
}
