/*
 * Reasons the BLE readiness check can report, one per missing condition.
 */
package com.fenvara.blelib.scan;

//ble服务异常
public enum BleWorkerError
{
    ERROR_NOT_SUPPORT_BLE,
    ERROR_BLUETOOTH_DISABLE,
    ERROR_SCAN_PERMISSION,
    ERROR_GPS_DISABLE,
    ERROR_NOT_LOCATION_PERMISSION
}
