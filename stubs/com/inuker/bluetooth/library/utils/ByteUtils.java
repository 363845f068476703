// Stand-in for BluetoothKit's ByteUtils, written from this app's calls.
package com.inuker.bluetooth.library.utils;

public class ByteUtils {

    /** The bytes as upper-case hex, two digits each; "" for null. */
    public static String byteToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                builder.append(String.format("%02X", b));
            }
        }
        return builder.toString();
    }
}
