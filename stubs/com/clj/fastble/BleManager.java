// Stand-in for FastBle's BleManager, written from this app's calls: real BLE over android.bluetooth
// (LE scan, connectGatt, service discovery, characteristic write, read and notify), with every
// callback on the main thread and one GATT operation at a time per device.
package com.clj.fastble;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

@SuppressLint("MissingPermission")
public class BleManager {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET_SIZE = 20;
    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private BluetoothAdapter adapter;
    private Handler handler;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private long operateTimeout = 5000;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();

    private BleScanCallback scanCallback;
    private ScanCallback leScanCallback;
    private final Map<String, BleDevice> scanned = new LinkedHashMap<>();
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };
    private final Map<String, Connection> connections = new LinkedHashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        handler = new Handler(Looper.getMainLooper());
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        connections.clear();
        scanCallback = null;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    /** A failed connect is tried count more times, interval ms apart, before onConnectFail. */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    /** A write, read or notify that gets no answer within this time fails. */
    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    private void log(String message) {
        if (log) {
            Log.d("BleManager", message);
        }
    }

    /**
     * Scan rules are applied only for their timeout and auto-connect flag, so every result is
     * reported; FastBle's scanner also filters results by the rule's device names, MAC and service
     * UUIDs.
     */
    public void scan(BleScanCallback callback) {
        cancelScan();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onScanStarted(false);
            return;
        }
        scanCallback = callback;
        scanned.clear();
        leScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onScanResultMain(result);
                    }
                });
            }
        };
        log("scan started");
        scanner.startScan(leScanCallback);
        callback.onScanStarted(true);
        handler.postDelayed(scanTimeout, scanRule.getScanTimeOut());
    }

    private void onScanResultMain(ScanResult result) {
        if (scanCallback == null) {
            return;
        }
        BleDevice device = new BleDevice(result.getDevice(), result.getRssi(),
                result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
        scanCallback.onLeScan(device);
        if (!scanned.containsKey(device.getMac())) {
            scanned.put(device.getMac(), device);
            scanCallback.onScanning(device);
        }
    }

    /** Stops a running scan and reports what it found; does nothing when no scan runs. */
    public void cancelScan() {
        if (scanCallback == null) {
            return;
        }
        handler.removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(leScanCallback);
        }
        BleScanCallback callback = scanCallback;
        scanCallback = null;
        log("scan finished");
        callback.onScanFinished(new ArrayList<>(scanned.values()));
    }

    /** A device that is already connected or connecting is left as it is. */
    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        // No check that Bluetooth is on happens here, while FastBle's connect reports
        // onConnectFail at once when the adapter is off.
        if (connections.containsKey(bleDevice.getMac())) {
            return;
        }
        Connection connection = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), connection);
        callback.onStartConnect();
        connection.open();
    }

    public void disconnect(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getMac());
        if (connection != null && connection.gatt != null) {
            connection.active = true;
            connection.gatt.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (Connection connection : connections.values()) {
            disconnect(connection.device);
        }
    }

    /** Stops scanning, closes every connection and drops every callback still to come. */
    public void destroy() {
        cancelScan();
        for (Connection connection : connections.values()) {
            if (connection.gatt != null) {
                connection.gatt.disconnect();
                connection.gatt.close();
            }
        }
        connections.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (Connection connection : connections.values()) {
            if (connection.connected) {
                devices.add(connection.device);
            }
        }
        return devices;
    }

    /**
     * Writes data as it is, an empty array too; with split, in packets of 20 bytes, one after
     * the other.
     */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, boolean split,
                      boolean sendNextWhenLastSuccess, long intervalBetweenTwoPackage, final BleWriteCallback callback) {
        // sendNextWhenLastSuccess and intervalBetweenTwoPackage are ignored: each packet always
        // waits for the previous write's callback. FastBle honours both settings, and it reports
        // onWriteFailure for null or empty data, where this stub writes an empty array as one
        // packet and throws on null.
        final Connection connection = connectionOf(bleDevice);
        final BluetoothGattCharacteristic characteristic = characteristicOf(connection, uuidService, uuidWrite);
        if (characteristic == null) {
            callback.onWriteFailure(new BleException("characteristic " + uuidWrite + " not found"));
            return;
        }
        int size = split ? PACKET_SIZE : Math.max(data.length, 1);
        final int total = Math.max(1, (data.length + size - 1) / size);
        for (int i = 0; i < total; i++) {
            final int current = i + 1;
            final byte[] packet = Arrays.copyOfRange(data, i * size, Math.min(data.length, (i + 1) * size));
            connection.enqueue(new Operation() {
                @Override
                boolean start() {
                    characteristic.setValue(packet);
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    return connection.gatt.writeCharacteristic(characteristic);
                }

                @Override
                void finish(boolean success, byte[] value) {
                    if (success) {
                        callback.onWriteSuccess(current, total, packet);
                    } else {
                        callback.onWriteFailure(new BleException("write failed"));
                    }
                }
            });
        }
    }

    public void read(BleDevice bleDevice, String uuidService, String uuidRead, final BleReadCallback callback) {
        final Connection connection = connectionOf(bleDevice);
        final BluetoothGattCharacteristic characteristic = characteristicOf(connection, uuidService, uuidRead);
        if (characteristic == null) {
            callback.onReadFailure(new BleException("characteristic " + uuidRead + " not found"));
            return;
        }
        connection.enqueue(new Operation() {
            @Override
            boolean start() {
                return connection.gatt.readCharacteristic(characteristic);
            }

            @Override
            void finish(boolean success, byte[] value) {
                if (success) {
                    callback.onReadSuccess(value);
                } else {
                    callback.onReadFailure(new BleException("read failed"));
                }
            }
        });
    }

    /** Turns notifications on: locally, then in the characteristic's client configuration. */
    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        final Connection connection = connectionOf(bleDevice);
        final BluetoothGattCharacteristic characteristic = characteristicOf(connection, uuidService, uuidNotify);
        if (characteristic == null) {
            callback.onNotifyFailure(new BleException("characteristic " + uuidNotify + " not found"));
            return;
        }
        connection.enqueue(new Operation() {
            @Override
            boolean start() {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                if (descriptor == null || !connection.gatt.setCharacteristicNotification(characteristic, true)) {
                    return false;
                }
                connection.notifyCallbacks.put(characteristic.getUuid(), callback);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return connection.gatt.writeDescriptor(descriptor);
            }

            @Override
            void finish(boolean success, byte[] value) {
                if (success) {
                    callback.onNotifySuccess();
                } else {
                    connection.notifyCallbacks.remove(characteristic.getUuid());
                    callback.onNotifyFailure(new BleException("notify failed"));
                }
            }
        });
    }

    private Connection connectionOf(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getMac());
        return connection != null && connection.connected ? connection : null;
    }

    private static BluetoothGattCharacteristic characteristicOf(Connection connection, String uuidService, String uuidCharacteristic) {
        if (connection == null) {
            return null;
        }
        BluetoothGattService service = connection.gatt.getService(UUID.fromString(uuidService));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
    }

    private abstract static class Operation {
        /** Starts the GATT operation; false when it could not start. */
        abstract boolean start();

        abstract void finish(boolean success, byte[] value);
    }

    /** One device's GATT connection and its queue of operations. */
    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final Queue<Operation> operations = new ArrayDeque<>();
        final Runnable operationTimeout = new Runnable() {
            @Override
            public void run() {
                finishOperation(false, null);
            }
        };
        BluetoothGatt gatt;
        Operation current;
        boolean connected;
        boolean active;
        int retries;

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void open() {
            log("connecting " + device.getMac());
            gatt = device.getDevice().connectGatt(context, scanRule.isAutoConnect(), this, BluetoothDevice.TRANSPORT_LE);
        }

        void enqueue(Operation operation) {
            operations.add(operation);
            if (current == null) {
                startNext();
            }
        }

        void startNext() {
            current = operations.poll();
            if (current == null) {
                return;
            }
            handler.postDelayed(operationTimeout, operateTimeout);
            if (!current.start()) {
                finishOperation(false, null);
            }
        }

        void finishOperation(boolean success, byte[] value) {
            Operation operation = current;
            if (operation == null) {
                return;
            }
            handler.removeCallbacks(operationTimeout);
            current = null;
            operation.finish(success, value);
            startNext();
        }

        void failConnect(BluetoothGatt failed, String reason) {
            failed.close();
            gatt = null;
            if (retries < reConnectCount) {
                retries++;
                log("reconnecting " + device.getMac() + ", try " + retries);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        open();
                    }
                }, reConnectInterval);
            } else {
                connections.remove(device.getMac());
                callback.onConnectFail(device, new BleException(reason));
            }
        }

        private void post(Runnable runnable) {
            handler.post(runnable);
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || connections.get(device.getMac()) != Connection.this) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        if (!g.discoverServices()) {
                            g.disconnect();
                            failConnect(g, "service discovery did not start");
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        if (connected) {
                            log("disconnected " + device.getMac());
                            g.close();
                            connections.remove(device.getMac());
                            connected = false;
                            operations.clear();
                            handler.removeCallbacks(operationTimeout);
                            callback.onDisConnected(active, device, g, status);
                        } else {
                            failConnect(g, "connection failed, status " + status);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || connected) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        log("connected " + device.getMac());
                        connected = true;
                        callback.onConnectSuccess(device, g, status);
                    } else {
                        g.disconnect();
                        failConnect(g, "service discovery failed, status " + status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            finishLater(status, null);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            finishLater(status, characteristic.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            finishLater(status, null);
        }

        private void finishLater(final int status, final byte[] value) {
            post(new Runnable() {
                @Override
                public void run() {
                    finishOperation(status == BluetoothGatt.GATT_SUCCESS, value);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue().clone();
            post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyCallback notifyCallback = notifyCallbacks.get(characteristic.getUuid());
                    if (notifyCallback != null) {
                        notifyCallback.onCharacteristicChanged(value);
                    }
                }
            });
        }
    }
}
