package com.fenvara.colorful.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A light in the scan and bound lists; bound lights are stored by Room. bleStatus: 0 connected,
 * 1 disconnected, 2 connecting.
 */
@Entity
public class BleListItem {
    private String name;
    @PrimaryKey
    @NonNull
    private String mac;
    private int rssi;
    private int bleStatus;

    public BleListItem(String name, @NonNull String mac, int rssi, int bleStatus) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
        this.bleStatus = bleStatus;
    }

    public String getName() {
        return name;
    }

    @NonNull
    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public int getBleStatus() {
        return bleStatus;
    }
}
