// Stand-in for LSwitch's base class, written from this app's calls: a tap toggles the switch and
// tells the listener.
package com.liys.lswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BaseSwitch extends View {
    protected boolean isChecked;
    private OnCheckedListener listener;

    public interface OnCheckedListener {
        void onChecked(boolean isChecked);
    }

    public BaseSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /** Sets the state without telling the listener. */
    public void setChecked(boolean checked) {
        isChecked = checked;
        invalidate();
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        setChecked(!isChecked);
        if (listener != null) {
            listener.onChecked(isChecked);
        }
        return super.performClick();
    }
}
