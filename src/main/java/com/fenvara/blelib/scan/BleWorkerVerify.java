/*
 * Contract for the BLE readiness check: doVerify runs the checks, getBleWorkerErrors lists what
 * failed, and the enable methods prompt for Bluetooth or GPS.
 */
package com.fenvara.blelib.scan;

import android.app.Activity;

import java.util.List;

//蓝牙业务校验接口
public interface BleWorkerVerify
{
    List<BleWorkerError> getBleWorkerErrors();

    boolean doVerify();

    boolean isSupportBLE();

    boolean isEnableBluetooth();

    boolean isEnableBluetoothScan();

    boolean isEnableGps();

    boolean isLocationPermission();

    void enableBluetooth();

    void enableBluetooth(Activity ac, int enableBtRequestId);

    void enableGps(Activity ac);
}
