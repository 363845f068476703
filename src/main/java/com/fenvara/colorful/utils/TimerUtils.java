package com.fenvara.colorful.utils;

import com.fenvara.colorful.application.MyApplication;

import java.util.Calendar;

public class TimerUtils {

    /**
     * 同步手机当前时间到设备: hour, minute, second and day of week (Calendar's, Sunday = 1).
     */
    public static void updatePhoenTimerToLight() {
        Calendar calendar = Calendar.getInstance();
        MyApplication.getInstance().write(new byte[]{(byte) 0xBC, (byte) 0x0B, (byte) 0x04,
                (byte) calendar.get(Calendar.HOUR_OF_DAY),
                (byte) calendar.get(Calendar.MINUTE),
                (byte) calendar.get(Calendar.SECOND),
                (byte) calendar.get(Calendar.DAY_OF_WEEK),
                (byte) 0x55});
    }

    /**
     * Two bytes from offset, high byte first, as an unsigned value.
     */
    public static int bytesToInt2(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }
}
