/*
 * Formats the JVM heap figures from Runtime (max, total and free) in megabytes. When debug logging
 * is on, they are written to the log after an optional caller label.
 */
package com.main.video.util;

import com.main.video.tool.LogUtil;

/**
 * 系统运行信息
 */
public class SystemRuntimeInfo {
    /**
     * @return 当前内存相关数据
     */
    public static String getMemoryInfo() {
        StringBuilder sb = new StringBuilder();
        // Bytes are divided by 1024 twice to get megabytes, e.g. 268435456 bytes gives 256.0, then
        // rounded through NumberUtil.roundDouble.
        sb.append("HeapMemory max:")
                .append(NumberUtil.roundDouble(Runtime.getRuntime().maxMemory() / 1024.0 / 1024.0, 4, 4))
                .append("MB");
        sb.append(" total:")
                .append(NumberUtil.roundDouble(Runtime.getRuntime().totalMemory() / 1024.0 / 1024.0, 4, 4))
                .append("MB");
        sb.append(" free:")
                .append(NumberUtil.roundDouble(Runtime.getRuntime().freeMemory() / 1024.0 / 1024.0, 4, 4))
                .append("MB");
        return sb.toString();
    }

    /**
     * 输出内存相关信息
     */
    public static void logMemoryInfo(String recordHere) {
        // 输出VM内存信息
        if (!LogUtil.debugEnabled) {
            return;
        }
        // A null label logs the figures on their own, so callers may pass null.
        if (null != recordHere) {
            LogUtil.debug("SystemRuntimeInfo", recordHere + " " + getMemoryInfo());
        } else {
            LogUtil.debug("SystemRuntimeInfo", getMemoryInfo());
        }
    }
}
