/*
 * Clock helpers: current time in milliseconds, one shared start mark for measuring elapsed time,
 * and date formatting in the default time zone. startTime is a single static value, so every
 * markStartTime call overwrites the previous mark.
 */
package com.main.video.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

    private static long startTime = 0L;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 当前毫秒数
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * 打开一个定时器
     */
    public static void markStartTime() {
        startTime = getCurrentTime();
    }

    /**
     * 获取定时器时长
     */
    public static long getElapsedTime() {
        // Before any markStartTime call startTime is 0, so this returns the full epoch
        // milliseconds.
        return getCurrentTime() - startTime;
    }

    /**
     * @param yearToMillisecond 精确到毫秒
     */
    public static String formatTimestamp(long time, boolean yearToMillisecond) {
        // False gives a digits-only stamp and true a stamp with separators; both go down to
        // milliseconds.
        String format = "yyyyMMddHHmmssSSS";
        if(yearToMillisecond){
            format = "yyyy-MM-dd HH:mm:ss.SSS";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String data = sdf.format(new Date(time));

        return data;
    }
    
    /**
     * 获取当前时间(单位为millisecond)
     */
    public static long getNowMillis() {
        return System.currentTimeMillis();
    }
    
    /**
     * 将秒数转换为yyyy-MM-dd格式的日期
     */
    public static String formatDate(long miniSecond) {
        String data = "2000-01-01";

        try {
            // 设置默认时区
            TimeZone.setDefault(TimeZone.getDefault());
            // The argument is taken as seconds and multiplied by 1000; e.g. 86400 formats as
            // 1970-01-02 in a UTC default zone. Any exception leaves the preset 2000-01-01.
            data = dateFormat.format(new java.util.Date(miniSecond * 1000));
        } catch (Exception e) {
        }
        return data;
    }
}
