package com.fenvara.colorful;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvara.colorful.application.MyApplication;
import com.fenvara.colorful.room.AppDatabase;
import com.inuker.bluetooth.library.utils.ByteUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A phone ready for BLE, and lights made of Robolectric's Bluetooth shadows: each light
 * advertises, serves FFF0 with FFF3 (write) and FFF4 (notify), and records every frame written.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LightTestBase {
    static final String MAC = "AA:BB:CC:DD:EE:01";
    /** A flags structure, then a structure whose data starts with 0x22 0x20. */
    static final byte[] LIGHT_RECORD = {2, 1, 6, 3, (byte) 0xFF, 0x22, 0x20};

    final Context app = RuntimeEnvironment.getApplication();
    /** Frames the light received, as hex. */
    final List<String> sent = new ArrayList<>();
    BluetoothGatt gatt;
    BluetoothGattCharacteristic notifyCharacteristic;
    ColorfulActivity activity;
    private ActivityController<ColorfulActivity> controller;

    @Before
    public void setUpPhone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A light that advertises scanRecord to the next scan; the app's GATT connects reach it. */
    BluetoothDevice addLight(String mac, byte[] scanRecord) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName("Light");
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(MyApplication.ServiceUuid),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(MyApplication.CharacterUuid),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
                @Override
                public boolean setValue(byte[] value) {
                    sent.add(ByteUtils.byteToString(value));
                    return super.setValue(value);
                }
            });
            notifyCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(MyApplication.CharacterUuidNotify),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notifyCharacteristic);
            shadowOf(g).allowCharacteristicNotification(notifyCharacteristic);
            shadowOf(g).addDiscoverableService(service);
        });
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, scanRecord));
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, record, -60, 0));
        return device;
    }

    void launch() {
        controller = Robolectric.buildActivity(ColorfulActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** The activity leaves EventBus and stops the BLE manager only when it is destroyed. */
    @After
    public void closeApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The database instance outlives a test; the next test starts with an empty one.
        AppDatabase.getInstance(app).close();
        ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
    }

    /** Binds the advertised light from the scan list and brings its connection up. */
    void bindAndConnect() {
        addLight(MAC, LIGHT_RECORD);
        launch();
        row(R.id.blelist_recycle, 0).findViewById(R.id.con).performClick();
        idle();
        shadowOf(gatt).notifyConnection(MAC);
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    View row(int recyclerId, int position) {
        return ((RecyclerView) activity.findViewById(recyclerId)).findViewHolderForAdapterPosition(position).itemView;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses at (x, y), moves to (toX, toY) and lifts there, in the view's coordinates. */
    static void drag(View view, float x, float y, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Selects a bottom navigation tab as a tap does. */
    void tab(int id) {
        activity.findViewById(R.id.nav_view).findViewById(id).performClick();
        idle();
    }
}
