/*
 * Drives the colour screen of a light already bound and connected by LightTestBase, and checks
 * three results of each gesture: the frames written to the light, the colours stored per preset
 * through ShareData, and what the preset buttons draw. Each gesture is a single press, move and
 * lift at a point given as fractions of a view's size, followed by draining the main looper so
 * that posted work is done. Drawn output is read back by rendering a view into a bitmap, which
 * needs native graphics.
 */
package com.fenvara.colorful;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fenvara.colorful.utils.ShareData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorTest extends LightTestBase {
    /**
     * Expected frames as hex, compared as whole strings with entries of sent: FULL_RED follows the
     * wheel's right edge or preset button_12, and FULL_CYAN follows the plate's top middle or the
     * wheel's left edge.
     */
    private static final String FULL_RED = "BC0406000003E8000055";
    private static final String FULL_CYAN = "BC040600B403E8000055";

    @Before
    public void connect() {
        bindAndConnect();
        // Drops whatever was written while connecting, so that sent.get(0) in a test is the first
        // frame that test caused.
        sent.clear();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void touch(int id, float fx, float fy) {
        View view = view(id);
        // Down, move and lift all land on the same point, so the view sees a tap there; on a 400
        // by 300 view, (0.5, 0) is (200, 0).
        drag(view, view.getWidth() * fx, view.getHeight() * fy, view.getWidth() * fx, view.getHeight() * fy);
        idle();
    }

    private Bitmap drawn(int id) {
        View view = view(id);
        // The bitmap is sized to the view's current layout; a view that has not been laid out has
        // zero size, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour a button shows at (fx, fy) of its size. */
    private int pixel(int id, float fx, float fy) {
        Bitmap bitmap = drawn(id);
        // Fractions are truncated to whole pixels: 0.5 and 0.3 of a 100 by 81 bitmap give (50,
        // 24). A fraction of 1 would fall one past the last pixel, and getPixel would throw.
        return bitmap.getPixel((int) (bitmap.getWidth() * fx), (int) (bitmap.getHeight() * fy));
    }

    /** The check mark is the only white on a dark preset. */
    private boolean showsCheckMark(int id) {
        // Stops at the first pixel that is exactly Color.WHITE; shades that are almost white do
        // not count.
        Bitmap bitmap = drawn(id);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == Color.WHITE) {
                    return true;
                }
            }
        }
        return false;
    }

    private void segment(int position) {
        ((ViewGroup) view(R.id.sbg_chang_color)).getChildAt(position).performClick();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    @Test
    public void touchingThePlateSendsItsColourAndStoresItInPreset1() {
        touch(R.id.colorview_01, 0.5f, 0);
        assertEquals(FULL_CYAN, sent.get(0));
        // Preset 1 takes the touched colour as RGB, which button_11 then draws.
        assertArrayEquals(new int[]{0, 255, 255}, ShareData.getColorByIndex(app, 1));
        assertEquals(Color.CYAN, pixel(R.id.button_11, 0.5f, 0.3f));
    }

    @Test
    public void theWheelAndTheWarmColdBarWorkFromTheirOwnGeometry() {
        segment(1);
        assertEquals(View.VISIBLE, view(R.id.colorview_04).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.colorview_01).getVisibility());
        touch(R.id.colorview_04, 1, 0.5f);
        assertEquals(FULL_RED, sent.get(0));
        // A colour picked on the wheel is stored with type 1 for preset 1.
        assertEquals(1, ShareData.getColorTypeByIndex(app, 1));
        touch(R.id.colorview_04, 0, 0.5f);
        // The last frame is read because the earlier wheel touch left its frames at the front of
        // sent.
        assertEquals(FULL_CYAN, sent.get(sent.size() - 1));

        segment(2);
        // Cleared so that index 0 holds the warm/cold bar's frame.
        sent.clear();
        touch(R.id.colorview_02, 0.5f, 0.5f);
        assertEquals("BC130201F455", sent.get(0));
        // The mask drops alpha, so this only requires that button_15 no longer draws black.
        assertNotEquals(0, pixel(R.id.button_15, 0.5f, 0.3f) & 0xFFFFFF);
    }

    @Test
    public void presetsSendTheirColoursAndMoveTheCheckMark() {
        // Preset button_15 belongs to the warm/cold bar, so tapping it also switches the visible
        // picker.
        click(R.id.button_15);
        assertEquals(View.VISIBLE, view(R.id.colorview_02).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.colorview_01).getVisibility());

        sent.clear();
        click(R.id.button_12);
        assertEquals(FULL_RED, sent.get(0));
        assertEquals(View.VISIBLE, view(R.id.colorview_01).getVisibility());
        assertTrue(showsCheckMark(R.id.button_12));
        assertFalse(showsCheckMark(R.id.button_11));

        click(R.id.button_23);
        // Index 1, because button_12's frame is at index 0 and button_23's frame follows it.
        assertEquals("BC0406007803E8000055", sent.get(1));
    }

    @Test
    public void afterBackToTheColourTabThePickersMarkItsNewButtons() {
        // Going to the mode tab and back rebuilds the colour screen with new button views; the
        // wheel touch must then mark button_11 on the new screen.
        tab(R.id.mode);
        activity.onBackPressed();
        idle();
        click(R.id.button_15);
        segment(1);
        touch(R.id.colorview_04, 1, 0.5f);
        assertTrue(showsCheckMark(R.id.button_11));
    }

    @Test
    public void brightnessSendsAtLeast3() {
        SeekBar seekBar = activity.findViewById(R.id.light_seekbar);
        // Taps the bar's left end, then its right end, and expects one frame for each, in that
        // order; the minimum of 3 in the test's name applies to the left end.
        drag(seekBar, 0, seekBar.getHeight() / 2f, 0, seekBar.getHeight() / 2f);
        drag(seekBar, seekBar.getWidth(), seekBar.getHeight() / 2f, seekBar.getWidth(), seekBar.getHeight() / 2f);
        idle();
        assertEquals("BC050600030000000055", sent.get(0));
        assertEquals("BC050603E80000000055", sent.get(1));
    }

    @Test
    public void defaultColoursAreWrittenOnceAndTheUsersColoursStay() {
        // Preset 2 is red before any touch, because the defaults are written at first start; after
        // a tab round trip, preset 1 still holds the user's cyan rather than a default.
        assertArrayEquals(new int[]{255, 0, 0}, ShareData.getColorByIndex(app, 2));
        touch(R.id.colorview_01, 0.5f, 0);
        tab(R.id.mode);
        tab(R.id.color);
        assertArrayEquals(new int[]{0, 255, 255}, ShareData.getColorByIndex(app, 1));
        assertEquals(Color.CYAN, pixel(R.id.button_11, 0.5f, 0.3f));
    }
}
