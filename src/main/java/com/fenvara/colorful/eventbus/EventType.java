/*
 * Kinds of Bluetooth scan, connection and notify events that a MessageEvent carries.
 */
package com.fenvara.colorful.eventbus;

public enum EventType {
    BT_START_SCAN,
    BT_UPDATE_SCAN,
    BT_END_SCAN,
    REMOVE_SCAN_BLE,
    BT_CONNECTING,
    BT_CONNECTED,
    BT_DISCONNECTED,
    BT_NOTIFY_MESSAGE
}
