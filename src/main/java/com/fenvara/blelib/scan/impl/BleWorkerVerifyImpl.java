/*
 * Checks whether the device and app are ready for BLE work, and offers ways to ask the user to
 * turn Bluetooth and GPS on. doVerify runs the individual checks in a fixed order and records each
 * failure in a shared error list, which getBleWorkerErrors exposes, so callers should read that
 * list after calling doVerify. The context, adapter and location manager passed in at construction
 * back every check and prompt.
 */
package com.fenvara.blelib.scan.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.fenvara.blelib.scan.BleWorkerError;
import com.fenvara.blelib.scan.BleWorkerVerify;

import java.util.ArrayList;
import java.util.List;

//蓝牙业务校验实现类
public class BleWorkerVerifyImpl implements BleWorkerVerify
{
    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;
    private LocationManager mLm;

    //ble服务异常列表
    private final List<BleWorkerError> mBleWorkerErrors = new ArrayList<>();

    public BleWorkerVerifyImpl(Context context, BluetoothAdapter bluetoothAdapter, LocationManager lm)
    {
        this.mContext = context;
        this.mBluetoothAdapter = bluetoothAdapter;
        this.mLm = lm;
    }

    @Override
    public List<BleWorkerError> getBleWorkerErrors()
    {
        return mBleWorkerErrors;
    }

    @Override
    public boolean doVerify()
    {
        boolean CollectBluetoothRes = true;
        // Clearing here keeps errors from an earlier run out of this result.
        mBleWorkerErrors.clear();

        //判断 是否支持ble
        if (!isSupportBLE())
        {
            // Missing BLE support ends the check at once, so the list then holds only this one
            // error.
            mBleWorkerErrors.add(BleWorkerError.ERROR_NOT_SUPPORT_BLE);
            return false;
        }
        //判断 蓝牙是否开启
        if (!isEnableBluetooth())
        {
            mBleWorkerErrors.add(BleWorkerError.ERROR_BLUETOOTH_DISABLE);
            // From here on each failed check adds its error and the remaining checks still run;
            // for example, Bluetooth off plus GPS off gives two errors and a false result.
            CollectBluetoothRes = false;
        }
        //版本 Android12(S) 判断是否有对应权限
        if (!isEnableBluetoothScan())
        {
            mBleWorkerErrors.add(BleWorkerError.ERROR_SCAN_PERMISSION);
            CollectBluetoothRes = false;
        }
        //判断 Gps定位开关 是否开启
        if (!isEnableGps())
        {
            mBleWorkerErrors.add(BleWorkerError.ERROR_GPS_DISABLE);
            CollectBluetoothRes = false;
        }
        //是否有定位的权限
        if (!isLocationPermission())
        {
            mBleWorkerErrors.add(BleWorkerError.ERROR_NOT_LOCATION_PERMISSION);
            CollectBluetoothRes = false;
        }
        return CollectBluetoothRes;
    }
    /*----------------------校验区----------------------
                    |
                    |
                    |
                  \ | /
                    V
    是否支持ble
    */
    @Override
    public boolean isSupportBLE()
    {
        // Below API 18 (JELLY_BEAN_MR2) the result is false without asking the package manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            return false;
        }
        PackageManager packageManager = mContext.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
    /*
    蓝牙是否开启
    */
    @Override
    public boolean isEnableBluetooth()
    {
        return mBluetoothAdapter.isEnabled();
    }
    /*
    判断权限 Anroid12版本 以上
    */
    @Override
    public boolean isEnableBluetoothScan()
    {
        // Only API 31 and above need these runtime permissions, and all three must be granted;
        // older versions always pass this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)     //Android S
        {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }
    /*
    判断Gps 定位开关 是否开启
    */
    @Override
    public boolean isEnableGps()
    {
        return mLm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    /*
    是否有定位的权限
    */
    @Override
    public boolean isLocationPermission()
    {
        // Both coarse and fine location must be granted; if either one is missing the result is
        // false.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        return true;
    }
    /*----------------------校验区----------------------

                    ∧
                    |
                    |
                    |



    /*----------------------授权/启动 蓝牙区----------------------
                    |
                    |
                    |
                  \ | /
                    V
    启动 蓝牙
    */
    @Override
    public void enableBluetooth()
    {
        // Turns the adapter on directly, without the system prompt that the Activity overload
        // shows.
        mBluetoothAdapter.enable();
    }
    /*
    授权蓝牙开启
    */
    @SuppressLint("MissingPermission")
    @Override
    public void enableBluetooth(Activity ac, int enableBtRequestId)
    {
        // The answer from the system dialog comes back to the activity's onActivityResult under
        // enableBtRequestId.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        ac.startActivityForResult(enableBtIntent, enableBtRequestId);
    }
    /*
    授权Gps定位开启
    */
    @Override
    public void enableGps(Activity ac)
    {
        // The location settings screen opens only while the GPS provider is off; otherwise this
        // call does nothing.
        if (!mLm.isProviderEnabled(LocationManager.GPS_PROVIDER))        //没开 gps
        {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ac.startActivity(intent);
        }
    }
    /*----------------------授权/启动 蓝牙区----------------------

                    ∧
                    |
                    |
*/
}
