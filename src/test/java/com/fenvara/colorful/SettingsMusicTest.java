/*
 * Checks the settings dialogs, the about screen and the music tab of a connected light. Each
 * dialog is opened through the settings button and one of its items, then read back from
 * ShadowAlertDialog and driven by clicks on its own buttons. Only confirmed, valid input may write
 * a frame, and invalid input must keep the dialog open. The music test serves two songs through a
 * content provider registered for MediaStore and follows the MediaPlayer shadows that the app
 * creates.
 */
package com.fenvara.colorful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.itheima.wheelpicker.WheelPicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class SettingsMusicTest extends LightTestBase {

    @Before
    public void connect() {
        bindAndConnect();
        sent.clear();
    }

    private AlertDialog openDialog(int itemId) {
        activity.findViewById(R.id.ib_set).performClick();
        activity.findViewById(itemId).performClick();
        idle();
        // Assumes that the newest dialog is the one this item opened and that it is an
        // AlertDialog; otherwise the cast throws.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void lineOrderSendsTheChosenOrderOnlyWhenConfirmed() {
        AlertDialog dialog = openDialog(R.id.ll_set_line);
        WheelPicker wheel = dialog.findViewById(R.id.wp_line);
        float row = wheel.getHeight() / 5f;
        // With five visible rows, dragging from the line three rows down to the line one row down
        // moves the wheel up by two rows.
        drag(wheel, 10, 3 * row, 10, row);
        press(dialog, R.id.bt_cancel);
        assertTrue(sent.isEmpty());

        dialog = openDialog(R.id.ll_set_line);
        wheel = dialog.findViewById(R.id.wp_line);
        // The dialog is new, so its wheel is looked up again; row still comes from the first
        // wheel, which assumes the same height.
        drag(wheel, 10, 3 * row, 10, row);
        press(dialog, R.id.bt_yes);
        // sent.toString shows the whole list, so exactly one frame was written.
        assertEquals("[BC02010355]", sent.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pointCountTakes8To300() {
        AlertDialog dialog = openDialog(R.id.ll_set_point);
        for (String bad : new String[]{"7", "abc"}) {
            ((EditText) dialog.findViewById(R.id.et_point)).setText(bad);
            // Reset before each press, so that the latest toast comes from this press.
            ShadowToast.reset();
            press(dialog, R.id.bt_yes);
            assertEquals("Enter a point count from 8 to 300", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        ((EditText) dialog.findViewById(R.id.et_point)).setText("300");
        // 300 is the top of the range, so it is accepted and the dialog closes.
        press(dialog, R.id.bt_yes);
        assertEquals("[BC0302012C55]", sent.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        activity.findViewById(R.id.ll_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity only records the intent, so the about screen is built separately
        // to read its version text.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    /** The phone's audio table with two songs. */
    public static class Songs extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query returns the same two rows, whatever the uri, selection or sort order.
            // The values are fixed in one order, so the app's projection must name its four
            // columns in that order, and addRow throws if the projection has another count.
            MatrixCursor cursor = new MatrixCursor(projection);
            // 65000 ms is 65 s and shows as 01:05; 3605000 ms is 3605 s and shows as 60:05, so
            // minutes go past 59 instead of turning into hours.
            cursor.addRow(new Object[]{"First", "Ann", 65000, "/music/first.mp3"});
            cursor.addRow(new Object[]{"Second", "Bob", 3605000, "/music/second.mp3"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theMusicTabListsThePhonesSongsAndPlaysTheTappedOne() {
        // Registered under MediaStore.AUTHORITY, so the app's MediaStore query reaches Songs.
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer shadow the app creates, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (String path : new String[]{"/music/first.mp3", "/music/second.mp3"}) {
            // Gives each path a 1000 ms duration and no preparation delay, so the shadow accepts
            // it as a data source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        tab(R.id.music);
        ListView list = activity.findViewById(R.id.lv_music);
        assertEquals(2, list.getCount());
        assertEquals("01:05", ((TextView) list.getChildAt(0).findViewById(R.id.item_text_time)).getText().toString());
        assertEquals("60:05", ((TextView) list.getChildAt(1).findViewById(R.id.item_text_time)).getText().toString());

        // Tapping the second song creates one player for its path and starts it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource("/music/second.mp3"), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Only the playing row shows its icon, and its title takes the back_light colour.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.item_iv_song).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.item_iv_song).getVisibility());
        assertEquals(activity.getColor(R.color.back_light),
                ((TextView) list.getChildAt(1).findViewById(R.id.item_text_music)).getCurrentTextColor());

        // Tapping the first song ends the first player; a second player is then made for the new
        // song.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_iv_song).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.item_iv_song).getVisibility());
        // Leaving the music tab ends the second player.
        tab(R.id.color);
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }
}
