/*
 * Robolectric tests that drive the light screen end to end. They add fake lights with advertising
 * records and launch the activity. They then check the scan and bound lists, the Room rows, the
 * frames sent to the light and the readiness prompts. The helpers here count RecyclerView rows and
 * reach the shared BleDao; launch, addLight, gatt, sent, idle and the other helpers come from
 * LightTestBase.
 */
package com.fenvara.colorful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvara.colorful.entity.BleListItem;
import com.fenvara.colorful.room.AppDatabase;
import com.fenvara.colorful.room.BleDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class BleTest extends LightTestBase {

    /**
     * Counts adapter items rather than child views, so rows that are not laid out yet still count.
     */
    private int rows(int recyclerId) {
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    private BleDao dao() {
        // This is the same singleton database the app uses, so tests see and change what the
        // activity stores.
        return AppDatabase.getInstance(app).bleDao();
    }

    @Test
    public void scanListsOnlyLightsAdvertising2220OneRowPerMac() {
        // Only the first light carries LIGHT_RECORD; the other two records differ from it, and the
        // scan must leave them out.
        addLight(MAC, LIGHT_RECORD);
        addLight("AA:BB:CC:DD:EE:02", new byte[]{2, 1, 6, 3, (byte) 0xFF, 0x22, 0x21});
        addLight("AA:BB:CC:DD:EE:03", new byte[]{(byte) 0x80, 0x22, 0x20});
        launch();
        assertEquals(1, rows(R.id.blelist_recycle));
        assertEquals(MAC, ((TextView) row(R.id.blelist_recycle, 0).findViewById(R.id.mac)).getText());

        // A new light with the same record appears only after the scan button starts another scan,
        // which gives two rows.
        addLight("AA:BB:CC:DD:EE:04", LIGHT_RECORD);
        activity.findViewById(R.id.ib_bluetooth).performClick();
        idle();
        assertEquals(2, rows(R.id.blelist_recycle));
    }

    @Test
    public void connectBindsTheLightAndSendsTheStartFrames() {
        // After connecting, the light moves from the scan list to the bound list and its stored
        // status is 0, connected.
        bindAndConnect();
        assertNotNull(dao().selectBindBleMac(MAC));
        assertEquals(0, rows(R.id.blelist_recycle));
        assertEquals(1, rows(R.id.bind_recycle));
        assertEquals(0, dao().selectBindBleMac(MAC).getBleStatus());

        Calendar now = Calendar.getInstance();
        // Exactly three frames, in this order; the assertion message prints the list when the
        // count differs.
        assertEquals(sent.toString(), 3, sent.size());
        assertEquals("BC50010155", sent.get(0));
        // The second frame is the TimerUtils time sync. The hour must match now, while minute and
        // second stay open as four hex digits, since they may tick on before the check. The day of
        // week is one digit padded with 0.
        assertTrue(sent.get(1), sent.get(1).matches(String.format("BC0B04%02X....0%d55",
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.DAY_OF_WEEK))));
        assertEquals("BC0E010055", sent.get(2));
        assertEquals("1", text(R.id.tv_ble_num));
    }

    @Test
    public void aLightTheUserDropsStaysOffAndOneThatDropsByItselfReconnects() {
        // Bound beforehand with status 1, so launching must connect to this light without a scan
        // click.
        dao().insertBindBle(new BleListItem("Light", MAC, -60, 1));
        BluetoothDevice device = addLight(MAC, LIGHT_RECORD);
        launch();
        shadowOf(gatt).notifyConnection(MAC);
        idle();
        assertEquals("1", text(R.id.tv_ble_num));

        // A drop the user did not ask for must open a second GATT connection to reconnect.
        shadowOf(gatt).notifyDisconnection(MAC);
        idle();
        assertEquals(2, shadowOf(device).getBluetoothGatts().size());
        shadowOf(gatt).notifyConnection(MAC);
        idle();
        assertEquals("1", text(R.id.tv_ble_num));

        // Tapping con disconnects by hand: the count falls to 0, status 1 is stored, and no new
        // GATT is opened, so there are still 2.
        row(R.id.bind_recycle, 0).findViewById(R.id.con).performClick();
        idle();
        assertEquals("0", text(R.id.tv_ble_num));
        assertEquals(1, dao().selectBindBleMac(MAC).getBleStatus());
        assertEquals(2, shadowOf(device).getBluetoothGatts().size());

        // Tapping again reconnects through a third GATT.
        row(R.id.bind_recycle, 0).findViewById(R.id.con).performClick();
        shadowOf(gatt).notifyConnection(MAC);
        idle();
        assertEquals(3, shadowOf(device).getBluetoothGatts().size());
        assertEquals("1", text(R.id.tv_ble_num));
    }

    @Test
    public void deleteFromTheSwipeMenuUnbindsTheLight() {
        // The first child of the right swipe menu is the delete action; clicking it must remove
        // the Room row and the list row, and bring the count back to 0.
        bindAndConnect();
        ((android.view.ViewGroup) row(R.id.bind_recycle, 0).findViewById(com.yanzhenjie.recyclerview.x.R.id.swipe_right))
                .getChildAt(0).performClick();
        idle();
        assertNull(dao().selectBindBleMac(MAC));
        assertEquals(0, rows(R.id.bind_recycle));
        assertEquals("0", text(R.id.tv_ble_num));
    }

    @Test
    public void lightReportsSetWhatTheTabsShow() {
        bindAndConnect();
        // Each report is set on the notify characteristic and fed to the GATT callback as if the
        // light had sent it; idle lets the app handle one before the next.
        for (byte[] report : Arrays.asList(new byte[]{(byte) 0xBC, 0x05, 0x02, 0x02, 0x58, 0x55},
                new byte[]{(byte) 0xBC, 0x08, 0x01, 40, 0x55}, new byte[]{(byte) 0xBC, 0x10, 0x01, 30, 0x55})) {
            notifyCharacteristic.setValue(report);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyCharacteristic, report);
            idle();
        }
        // Values are checked only after switching tabs, so each tab must show what earlier reports
        // set. The brightness value must appear on both the mode tab and the colour tab.
        tab(R.id.mode);
        assertEquals(600, ((SeekBar) activity.findViewById(R.id.liangdu_seekbar)).getProgress());
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.speed_seekbar)).getProgress());
        tab(R.id.mic);
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.mic_seekbar)).getProgress());
        tab(R.id.color);
        assertEquals(600, ((SeekBar) activity.findViewById(R.id.light_seekbar)).getProgress());
    }

    @Test
    public void readinessCheckAsksForBluetoothPermissionsAndGps() {
        // Bluetooth off, GPS off, and one Bluetooth and one location permission denied, so the
        // check should reach every prompt except the toast.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launch();
        ShadowActivity shadow = shadowOf(activity);
        List<String> started = new ArrayList<>();
        // Drains every started activity, since the two enable prompts may come in either order.
        for (Intent intent = shadow.getNextStartedActivity(); intent != null; intent = shadow.getNextStartedActivity()) {
            started.add(intent.getAction());
        }
        assertTrue(started.toString(), started.containsAll(Arrays.asList(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
        // Only the last permission request is read, so both denied permissions must arrive in that
        // single request.
        List<String> asked = Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION)));
    }

    @Test
    public void withoutBleTheReadinessCheckOnlySaysSo() {
        // BLE is missing and Bluetooth is also off; the check must still only show the toast,
        // starting no enable prompt and asking for no permissions.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        launch();
        assertEquals("Bluetooth LE is not supported on this device", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
