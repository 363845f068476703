/*
 * Drives the mode and microphone tabs of a connected light and checks the frames written to it.
 * Gestures are taps on seek bars at a fraction of their width, wheel drags measured in rows of a
 * fifth of the picker height, and tab, switch or segment clicks. Switching the bottom tab away and
 * back checks that chosen settings are restored and sent again. The microphone test feeds a fixed
 * sample source to Robolectric's AudioRecord shadow and waits in real time for level frames.
 */
package com.fenvara.colorful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.itheima.wheelpicker.WheelPicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class ModeMicTest extends LightTestBase {

    @Before
    public void connect() {
        bindAndConnect();
        sent.clear();
    }

    private void release(int seekBarId, float fraction) {
        SeekBar seekBar = activity.findViewById(seekBarId);
        // x is a fraction of the bar's width, so 0 is the left end and 1 the right end; the bar is
        // pressed and lifted at that one point.
        float x = seekBar.getWidth() * fraction;
        drag(seekBar, x, seekBar.getHeight() / 2f, x, seekBar.getHeight() / 2f);
        idle();
    }

    private void chooseGroupAndMode(int group, int items) {
        ((TabLayout) activity.findViewById(R.id.tab_mode)).getTabAt(group).select();
        WheelPicker wheel = activity.findViewById(R.id.wp_mode);
        // Assumes five visible rows: on a 500 pixel wheel a row is 100, and items 2 drags from 250
        // up to 50.
        float row = wheel.getHeight() / 5f;
        drag(wheel, 10, wheel.getHeight() / 2f, 10, wheel.getHeight() / 2f - items * row);
        idle();
    }

    private String last() {
        // Throws IndexOutOfBoundsException when nothing was sent.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void theWheelSendsTheModeOfItsGroup() {
        tab(R.id.mode);
        chooseGroupAndMode(1, 2);
        assertEquals("BC0602002555", last());
        ((TabLayout) activity.findViewById(R.id.tab_mode)).getTabAt(2).select();
        idle();
        assertEquals("BC0602002F55", last());
    }

    @Test
    public void theModeTabSendsAndRestoresItsSettings() {
        tab(R.id.mode);
        chooseGroupAndMode(6, 3);
        release(R.id.speed_seekbar, 0);
        release(R.id.liangdu_seekbar, 0);
        activity.findViewById(R.id.ls_direction).performClick();
        idle();
        // containsAll ignores order and any other frames, so only the presence of each expected
        // frame is checked.
        assertTrue(sent.containsAll(Arrays.asList("BC0602005755", "BC08010055", "BC050600030000000055", "")));

        tab(R.id.color);
        sent.clear();
        tab(R.id.mode);
        // Coming back restores group 6, mode 3, speed 0 and brightness 3, although the brightness
        // bar was released at its left end, and the mode frame is resent first.
        assertEquals(6, ((TabLayout) activity.findViewById(R.id.tab_mode)).getSelectedTabPosition());
        assertEquals(3, ((WheelPicker) activity.findViewById(R.id.wp_mode)).getCurrentItemPosition());
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.speed_seekbar)).getProgress());
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.liangdu_seekbar)).getProgress());
        // Read by reflection from the direction switch's field isChecked.
        assertFalse(ReflectionHelpers.<Boolean>getField(activity.findViewById(R.id.ls_direction), "isChecked"));
        assertEquals("BC0602005755", sent.get(0));
    }

    @Test
    public void theModeScreenMadeAgainKeepsSevenGroupsAndTheirModes() {
        tab(R.id.mode);
        FragmentManager fragments = activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager();
        Fragment mode = fragments.getPrimaryNavigationFragment();
        // Detaching and attaching the fragment rebuilds its view; the counts show that the groups
        // and modes are set up again, neither lost nor added twice.
        fragments.beginTransaction().detach(mode).commitNow();
        fragments.beginTransaction().attach(mode).commitNow();
        assertEquals(7, ((TabLayout) activity.findViewById(R.id.tab_mode)).getTabCount());
        assertEquals(34, ((WheelPicker) activity.findViewById(R.id.wp_mode)).getData().size());
    }

    @Test
    public void theMicTabSendsSensitivityAndRemembersTheMicMode() {
        tab(R.id.mic);
        release(R.id.mic_seekbar, 1);
        assertEquals("BC12016455", last());
        // The soft mic mode must survive leaving the tab and returning to it.
        activity.findViewById(R.id.rb_soft).performClick();
        tab(R.id.color);
        tab(R.id.mic);
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_soft)).isChecked());
    }

    /**
     * Idles and clears, waits 400 ms of real time so that the recording thread can read samples
     * and post levels, then idles again so that the posted writes reach the light; returns true if
     * the frame expected for the steady source was written.
     */
    private boolean levelsReachTheLight() throws InterruptedException {
        idle();
        sent.clear();
        Thread.sleep(400);
        idle();
        return sent.contains("BC11013C55");
    }

    @Test
    public void thePhoneMicSendsLevelsOnlyWithThePermission() throws Exception {
        // A steady amplitude of 1000: a mean square of 10^6, 60 dB.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                Arrays.fill(data, offset, offset + size, (short) 1000);
                return size;
            }
        });
        tab(R.id.mic);
        ((ViewGroup) activity.findViewById(R.id.sbg_chang_mic)).getChildAt(1).performClick();
        assertNotNull(activity.findViewById(R.id.ripple_view).getAnimation());
        assertFalse(levelsReachTheLight());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Leaving the tab and entering it again makes the screen start the microphone anew, now
        // with the permission granted.
        tab(R.id.color);
        tab(R.id.mic);
        assertNotNull(activity.findViewById(R.id.ripple_view).getAnimation());
        assertTrue(levelsReachTheLight());

        ((ViewGroup) activity.findViewById(R.id.sbg_chang_mic)).getChildAt(0).performClick();
        assertNull(activity.findViewById(R.id.ripple_view).getAnimation());
        assertFalse(levelsReachTheLight());
    }
}
