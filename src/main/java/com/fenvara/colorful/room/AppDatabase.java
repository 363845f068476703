/*
 * Process-wide Room database of the bound BleListItem rows, built lazily on the first getInstance
 * call. Building it from the application context keeps the singleton from holding an activity.
 * synchronized keeps two threads from building two instances.
 */
package com.fenvara.colorful.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.fenvara.colorful.entity.BleListItem;

/**
 * The bound lights. Callers query on the main thread.
 */
@Database(entities = {BleListItem.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "colorful.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    public abstract BleDao bleDao();
}
