/*
 * Estimates server time by storing one server timestamp together with the device's time-since-boot
 * clock at that moment, then adding the time elapsed since. fixServerTime sets this anchor, and
 * init seeds it from the local clock. The read methods derive the current server time from the
 * anchor and format it in the stored offset. All state is static and shared by every caller.
 */
package com.brinotec.sdk.lib.util;

import android.os.SystemClock;

import com.brinotec.sdk.lib.ui.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class TimeUtil {
    private final static String TAG = "TimeUtil";

    private static long lastFixServerTimestamp;
    private static int lastFixServerTimezoneOffset;
    private static long lastFixBootMSeconds;

    public static void init() {
        LogUtils.i(TAG, "用本地当前时间初始化一个模拟服务器时间");
        int utcOffset = TimeZone.getDefault().getRawOffset();
        // The offset passed is the default zone's raw offset, in milliseconds like the timestamp.
        fixServerTime(System.currentTimeMillis(), utcOffset);
    }

    public static long getLastBootMSeconds() {
        return SystemClock.elapsedRealtime();
    }

    public static void fixServerTime(long timestamp, int timezoneOffset) {
        lastFixServerTimestamp = timestamp;
        lastFixServerTimezoneOffset = timezoneOffset;
        // Anchors on elapsedRealtime, which keeps counting during sleep and ignores wall-clock
        // changes. The log runs after the fields are stored, so it shows the new server time.
        lastFixBootMSeconds = TimeUtil.getLastBootMSeconds();
        LogUtils.i(TAG, String.format("设置服务器时间,timestamp:%d,timezoneOffset:%d,当前服务器时间:%s",
                timestamp, timezoneOffset, getSimpleServerNowDateTimeString()));
    }

    public static long getServerNowTimestamp() {
        // Example: fixed at 1,000,000 when the boot clock read 5,000, this returns 1,003,000 at
        // boot clock 8,000. Before any fix both fields are 0, so it returns the time since boot.
        return lastFixServerTimestamp + (TimeUtil.getLastBootMSeconds() - lastFixBootMSeconds);
    }

    public static int getServerTimezoneOffset() {
        return lastFixServerTimezoneOffset;
    }

    public static Date getServerNowTime() {
        return new Date(getServerNowTimestamp());
    }

    static String getDateTimeStr(Date time, int timezoneOffset) {
        // The offset is in milliseconds, so 28800000 formats the time as UTC+8 wall time.
        SimpleTimeZone zone = new SimpleTimeZone(timezoneOffset, "z");
        SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss z");
        format.setTimeZone(zone);
        return format.format(time);
    }

    public static String getSimpleServerNowDateTimeString() {
        return getDateTimeStr(getServerNowTime(), getServerTimezoneOffset());
    }
}
