/*
 * Measures the milliseconds elapsed since construction on the monotonic clock, which also counts
 * deep sleep.
 */
package com.albetix.fmsz.utils;

import android.os.SystemClock;

public class TimeCounter {
    // 创建对象时开始计时
    private long startTime = SystemClock.elapsedRealtime();

    /**
     * 返回从创建对象到现在所间隔的毫秒数
     */
    public long countTime() {
        // Because elapsedRealtime is monotonic, the difference is not affected by changes to the
        // wall clock.
        return SystemClock.elapsedRealtime() - startTime;
    }
}
