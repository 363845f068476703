// Stand-in for the Pulsating-Ripple layout, written from this app's calls: while started, the
// layout and what it holds pulse outwards and back.
package nl.invissvenska.pulsatingripple;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

public class PulsatingLayout extends FrameLayout {

    public PulsatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.25f, 1f, 1.25f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(600);
        pulse.setRepeatCount(Animation.INFINITE);
        pulse.setRepeatMode(Animation.REVERSE);
        startAnimation(pulse);
    }

    public void stopAnimation() {
        clearAnimation();
    }
}
