/*
 * Holds app-wide Bluetooth LE state and actions: scanning, filtering by advertisement bytes,
 * binding, connecting with automatic reconnect, writing commands and forwarding notifications.
 * Adapters and screens reach the instance through getInstance and read or change its public maps
 * and list directly. A scan result goes from onScanning through filterDevice into either the scan
 * map or the bound map. The connect callbacks store each device's status code in the database and
 * post EventBus events. A failed or dropped link to a bound device is retried unless the device is
 * on disReConnectBles.
 */
package com.fenvara.colorful.application;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.fenvara.colorful.R;
import com.fenvara.colorful.entity.BleListItem;
import com.fenvara.colorful.eventbus.EventType;
import com.fenvara.colorful.eventbus.MessageEvent;
import com.fenvara.colorful.room.AppDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends Application {

    /**
     * Commands are written to CharacterUuid and device data arrives on CharacterUuidNotify, both
     * under ServiceUuid.
     */
    public static final String CharacterUuid = "0000FFF3-0000-1000-8000-00805f9b34fb";
    public static final String CharacterUuidNotify = "0000FFF4-0000-1000-8000-00805f9b34fb";
    public static final String ServiceUuid = "0000FFF0-0000-1000-8000-00805f9b34fb";

    private static MyApplication myApplication;

    //获得MyApplication单例对象
    public static MyApplication getInstance() {
        return myApplication;
    }

    public BleManager bleManager = BleManager.getInstance();

    //主页面(扫描到的设备)
    public Map<BleListItem, BleDevice> bleDeviceHashMap = new LinkedHashMap<BleListItem, BleDevice>();

    //绑定后的设备
    public Map<BleListItem, BleDevice> bindBleDeviceHashMap = new LinkedHashMap<BleListItem, BleDevice>();

    //通过点击断开按钮断开，需要手动连接的设备（不自动连接）
    public List<BleDevice> disReConnectBles = new ArrayList<BleDevice>();

    /**
     * onScanning compares this pair against two advertisement bytes and ignores any device whose
     * bytes differ.
     */
    private byte colorByte1 = (byte) (0x22);
    private byte colorByte2 = (byte) (0x20);

    //搜索规则和自动连接状态
    public boolean isAutoConnect = true;

    public int mingDu = 1000;
    public int speed = 100;
    public boolean direction = true;
    public int chooseColorfulTab = 0;
    public int chooseWheel = 0;
    public int chooseMic = 0;
    public int chooseMicMode = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance works as soon as the application starts.
        myApplication = this;

        //蓝牙控制对象初始化
        bleManager.init(this);
        //使用log
        bleManager.enableLog(true)
                //设置重连的次数：次数为3，延迟为4s
                .setReConnectCount(3, 4000)
                //连接操作超时时间设置
                .setOperateTimeout(5000);
        setScanRule();
    }

    // 设置扫描规则
    private void setScanRule() {
        // The 8000 ms timeout ends each scan, after which onScanFinished posts BT_END_SCAN.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setAutoConnect(true)
                .setScanTimeOut(8000)
                .build();
        bleManager.initScanRule(scanRuleConfig);
    }

    public void stopScan() {
        Log.d("停止扫描", "");
        bleManager.cancelScan();
    }

    public void startScan(final boolean isAutoConnect1) {
        // Stored before the permission check, so the flag changes even when the scan is refused.
        isAutoConnect = isAutoConnect1;
        // On API level S and later, scanning needs all three runtime permissions. If any one is
        // missing, a toast is shown and no scan starts.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S && (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN)
                !=PackageManager.PERMISSION_GRANTED
                ||checkSelfPermission(Manifest.permission.BLUETOOTH_ADVERTISE)
                !=PackageManager.PERMISSION_GRANTED
                ||checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
                !=PackageManager.PERMISSION_GRANTED)){
            Toast.makeText(MyApplication.this, getString(R.string.dialog_scan_message),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        bleManager.scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                Log.d("扫描状态监听", "扫描开始");
                // Both maps are emptied when each scan starts, so the lists hold only devices seen
                // in the current scan.
                bleDeviceHashMap.clear();
                bindBleDeviceHashMap.clear();
                EventBus.getDefault().post(new MessageEvent(EventType.BT_START_SCAN, null));
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                Log.d("扫描状态监听", "设备名:" + bleDevice.getName() + ",MAC地址:" + bleDevice.getMac());
                if (bleDevice.getName() != "" && bleDevice.getName() != null && !bleDevice.getName().equals(null)) {
                    byte[] scanRecord = bleDevice.getScanRecord();
                    // The offset is the first record byte plus 3. For a record whose first byte is
                    // 2, bytes 5 and 6 are compared. An empty or missing record gives -1, and the
                    // device is skipped.
                    int offset = (scanRecord != null && scanRecord.length > 0) ? scanRecord[0] + 3 : -1;
                    // The bounds test keeps both compared bytes inside the record.
                    if (offset >= 0 && offset + 1 < scanRecord.length
                            && (scanRecord[offset] == colorByte1)
                            && (scanRecord[offset + 1] == colorByte2)) {
                        filterDevice(bleDevice);
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                Log.d("扫描状态监听", "扫描结束");
                EventBus.getDefault().post(new MessageEvent(EventType.BT_END_SCAN, null));
            }
        });
    }

    public void filterDevice(BleDevice bleDevice) {
        Log.d("扫描状态监听(过滤后)", "设备名:" + bleDevice.getName() + ",MAC地址:" + bleDevice.getMac());

        // Every new item starts with status 1, shown as disconnected.
        BleListItem item = new BleListItem(bleDevice.getName(),
                bleDevice.getMac(),
                bleDevice.getRssi(),
                1);
        //每扫描到一个设备，查询一次是否已绑定
        BleListItem bindBleDevice = AppDatabase.getInstance(getApplicationContext()).bleDao().selectBindBleMac(bleDevice.getMac());
        if (bindBleDevice != null) {
            //绑定用户--自动连接模式下直接进行连接
            bindBleDeviceHashMap.put(item, bleDevice);
            if (isAutoConnect) {
                connect(bleDevice);
            }
        } else {
            //未绑定用户--需要手动连接
            if (!(bleDeviceHashMap.containsValue(bleDevice))) {
                removeByIterator(item);
                bleDeviceHashMap.put(item, bleDevice);
                // Posted only when the scan map changes.
                EventBus.getDefault().post(new MessageEvent(EventType.BT_UPDATE_SCAN, null));
            }
        }
    }

    public void connectBindDevice(String mac) {
        // Connects every bound entry with this MAC. Nothing connects if the device was not seen in
        // the current scan, because the map is cleared when a scan starts.
        for (Map.Entry<BleListItem, BleDevice> m : bindBleDeviceHashMap.entrySet()) {
            if (m.getKey().getMac().equals(mac)) {
                Log.d("ble连接", "开始连接已绑定设备");
                connect(m.getValue());
            }
        }
    }

    public void disConnectBindDevice(String mac) {
        // Searches the library's connected list rather than the maps, so any connected device with
        // this MAC is disconnected.
        for (BleDevice device : bleManager.getAllConnectedDevice()) {
            if (device.getMac().equals(mac)) {
                Log.d("ble连接", "断开已绑定设备");
                bleManager.disconnect(device);
            }
        }
    }

    /**
     * Returns the first connected device with this MAC, or null when none is connected; the
     * adapter relies on this to tell connected from not.
     */
    public BleDevice selectDeviceByMac(String mac) {
        for (BleDevice device : bleManager.getAllConnectedDevice()) {
            if (device.getMac().equals(mac)) {
                return device;
            }
        }
        return null;
    }

    public void connect(final BleDevice bleDevice) {
        bleManager.connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.d("连接状态监听", "设备名:" + bleDevice.getName() + "开始连接");
                // Status 2 marks connecting; the callbacks below store 0 for connected and 1 for
                // disconnected.
                setBleStatus(bleDevice, 2);
                EventBus.getDefault().post(new MessageEvent(EventType.BT_CONNECTING, null));

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.d("连接状态监听", "设备名:" + bleDevice.getName() + "连接失败");
                setBleStatus(bleDevice, 1);
                EventBus.getDefault().post(new MessageEvent(EventType.BT_DISCONNECTED, null));
                // After a failed connect, a bound device is connected again at once, unless it is
                // on the manual-disconnect list, as in onDisConnected.
                BleListItem bindBleDevice = AppDatabase.getInstance(getApplicationContext()).bleDao().selectBindBleMac(bleDevice.getMac());
                if (bindBleDevice != null && isBleReConnect(bleDevice)) {
                    connect(bleDevice);
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.d("连接状态监听", "设备名:" + bleDevice.getName() + "连接成功");
                setBleStatus(bleDevice, 0);
                //连接成功后发送一次初始化指令
                write(new byte[]{(byte) 0xBC, (byte) 0x50, (byte) 0x01, (byte) 0x01, (byte) 0x55});
                // Opens notifications for this device only; their data is posted as
                // BT_NOTIFY_MESSAGE.
                getInstance().notify(bleDevice);
                EventBus.getDefault().post(new MessageEvent(EventType.BT_CONNECTED, null));
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.d("连接状态监听", "设备名:" + bleDevice.getName() + "连接断开");
                setBleStatus(bleDevice, 1);
                EventBus.getDefault().post(new MessageEvent(EventType.BT_DISCONNECTED, null));
                // A device the user disconnected from the list is on disReConnectBles and stays
                // down. Any other device reconnects only while its database row shows it as bound.
                if (isBleReConnect(bleDevice)) {
                    if (AppDatabase.getInstance(getApplicationContext()).bleDao().selectBindBleMac(bleDevice.getMac()) != null) {
                        connect(bleDevice);
                    }
                }
            }

        });
    }

    //使用迭代器删除扫描列表中MAC地址相同的设备
    public void removeByIterator(BleListItem bleListItem) {
        Iterator<Map.Entry<BleListItem, BleDevice>> iterator = bleDeviceHashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BleListItem, BleDevice> entry = iterator.next();
            // Matching by MAC removes every entry for the address, whatever its other fields hold.
            if (entry.getKey().getMac().equals(bleListItem.getMac())) {
                iterator.remove();
            }
        }
    }

    public void setBleStatus(BleDevice bleDevice, int BleStatus) {
        // Writes only to the database; the BleListItem keys in the maps keep the status they were
        // built with.
        AppDatabase.getInstance(getApplicationContext()).bleDao().updateBindBleStatus(bleDevice.getMac(), BleStatus);
        }

    public boolean isBleReConnect(BleDevice bleDevice){
        // Starts true and turns false on any MAC match, so an empty list always allows
        // reconnecting.
        boolean isRe = true;
        for (BleDevice bleDevice1 : disReConnectBles) {
            if (bleDevice.getMac().equals(bleDevice1.getMac())) {
                isRe = false;
            }
        }
        return isRe;
    }

    //写入失败时，第二个字节为0x0B、0x0C或0x50的指令进行重发
    public void write(final byte[] data) {
        Log.d("BLE-WRITE", ByteUtils.byteToString(data));
        // Sends the same bytes to every connected device, with one callback per device; with no
        // device connected, nothing is sent.
        for (BleDevice device : bleManager.getAllConnectedDevice()) {
            bleManager.write(
                    device,
                    ServiceUuid,
                    CharacterUuid,
                    data,
                    true,
                    true,
                    200L,
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            // 发送数据到设备成功（分包发送的情况下，可以通过方法中返回的参数可以查看发送进度）
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            // 发送数据到设备失败
                            Log.d("BLE-WRITE", "WriteFailure" + ByteUtils.byteToString(data));
                            // Reading data[1] assumes at least two bytes. The retry calls write
                            // again, which resends to all connected devices, not only the one that
                            // failed.
                            if (data[1] == (byte) 0x0B || data[1] == (byte) 0x0C || data[1] == (byte) 0x50) {
                                write(data);
                            }
                        }
                    });
        }
    }

    //读取蓝牙设备数据
    public void read(final BleDevice bleDevice) {
        // Only logs the result; no data is passed on.
        bleManager.read(
                bleDevice,
                ServiceUuid,
                CharacterUuid,
                new BleReadCallback() {

                    @Override
                    public void onReadSuccess(byte[] data) {
                        // 读特征值数据成功
                        Log.d("设备通知消息", "read成功，内容:" + ByteUtils.byteToString(data));
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        // 读特征值数据失败
                        Log.d("设备通知消息", "read失败");
                    }
                });
    }

    /**
     * Static, so a single value is shared app-wide.
     */
    public static int micSeekbarValue=100;

    //接收蓝牙设备给的数据
    public void notify(final BleDevice bleDevice) {
        bleManager.notify(
                bleDevice,
                ServiceUuid,
                CharacterUuidNotify,
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        // 打开通知操作成功
                        Log.d("设备通知消息", "打开通知操作成功");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        // 打开通知操作失败
                        Log.d("设备通知消息", "打开通知操作失败");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        Log.d("设备通知消息", "长度:" + data.length + ",内容:" + ByteUtils.byteToString(data));
                        // The raw bytes are posted unchanged for subscribers to parse.
                        EventBus.getDefault().post(new MessageEvent(EventType.BT_NOTIFY_MESSAGE,
                                data));
                    }
                });
    }

}
