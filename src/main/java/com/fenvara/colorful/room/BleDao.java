/*
 * Room queries on the bound lights, keyed by MAC.
 */
package com.fenvara.colorful.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.fenvara.colorful.entity.BleListItem;

import java.util.List;

//已绑定设备
@Dao
public interface BleDao {
    @Query("SELECT * FROM BleListItem")
    List<BleListItem> selectBindBle();

    /**
     * Returns null when no light with that MAC is bound.
     */
    @Query("SELECT * FROM BleListItem WHERE mac = :mac")
    BleListItem selectBindBleMac(String mac);

    /**
     * REPLACE makes rebinding an already bound MAC overwrite its row instead of failing on the
     * primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBindBle(BleListItem item);

    @Query("DELETE FROM BleListItem WHERE mac = :mac")
    void deleteBindBle(String mac);

    /**
     * Changes only the status column; a MAC with no row updates nothing.
     */
    @Query("UPDATE BleListItem SET bleStatus = :bleStatus WHERE mac = :mac")
    void updateBindBleStatus(String mac, int bleStatus);
}
