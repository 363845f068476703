/*
 * Runs a BLE readiness check when a subclass opts in, and prompts for whatever is missing.
 * verifyBle builds a BleWorkerVerifyImpl from the default Bluetooth adapter and the location
 * service, and stops at once if doVerify passes. Otherwise it walks the reported errors.
 * Unsupported BLE gets a toast, and disabled Bluetooth or GPS gets the verifier's enable prompt.
 * Missing scan or location permissions are gathered and sent as one request after the loop.
 */
package com.fenvara.blelib.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.fenvara.blelib.scan.BleWorkerError;
import com.fenvara.blelib.scan.BleWorkerVerify;
import com.fenvara.blelib.scan.impl.BleWorkerVerifyImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base activity that, when enabled by its subclass, checks on creation that BLE can work and asks
 * the user for whatever is missing.
 */
public abstract class BleLibPermissionBtActivity extends AppCompatActivity
{
    /**
     * Request codes for the Bluetooth enable prompt and the permission request; they differ so the
     * two results can be told apart.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_PERMISSIONS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (isEnableWorkBleLibBluetoothActivity())
        {
            verifyBle();
        }
    }

    /**
     * Defaults to false, so the check runs only in subclasses that override this to return true.
     */
    protected boolean isEnableWorkBleLibBluetoothActivity()
    {
        return false;
    }

    private void verifyBle()
    {
        BleWorkerVerify verify = new BleWorkerVerifyImpl(this, BluetoothAdapter.getDefaultAdapter(),
                (LocationManager) getSystemService(LOCATION_SERVICE));
        // When doVerify passes, no toast, prompt or permission request is made.
        if (verify.doVerify())
        {
            return;
        }
        // Missing permissions are asked for in one request, as Android answers one at a time.
        List<String> permissions = new ArrayList<>();
        for (BleWorkerError error : verify.getBleWorkerErrors())
        {
            switch (error)
            {
                case ERROR_NOT_SUPPORT_BLE:
                    Toast.makeText(this, "Bluetooth LE is not supported on this device", Toast.LENGTH_LONG).show();
                    break;
                case ERROR_BLUETOOTH_DISABLE:
                    verify.enableBluetooth(this, REQUEST_ENABLE_BT);
                    break;
                case ERROR_SCAN_PERMISSION:
                    // The three runtime Bluetooth permissions are added together, and the two
                    // location permissions likewise below.
                    permissions.addAll(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT));
                    break;
                case ERROR_NOT_LOCATION_PERMISSION:
                    permissions.addAll(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION));
                    break;
                case ERROR_GPS_DISABLE:
                    verify.enableGps(this);
                    break;
            }
        }
        // No request is made when only non-permission errors came back, for example Bluetooth off
        // on its own.
        if (!permissions.isEmpty())
        {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }
}
