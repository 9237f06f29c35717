/*
 * Counts down to an end point taken from SystemClock.elapsedRealtime, so wall-clock changes do not
 * shift it. setTimes sets the end point and draws once; run starts a tick that redraws about once
 * a second and stops itself at zero, after which run may start it again.
 */
package com.community.cpstream.community.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 倒计时文本：setTimes 给出 {天, 时, 分, 秒}，run 之后每秒刷新一次，显示 HH:mm:ss（有天数时前面加“N天”）
 */
public class TimeDownView extends TextView implements Runnable {

    /** 倒计时结束的时刻（SystemClock.elapsedRealtime） */
    private long endTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remaining = show();
            if (remaining > 0) {
                postDelayed(this, 1000);
            } else {
                running = false;
            }
        }
    };

    public TimeDownView(Context context) {
        super(context);
    }

    public TimeDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param times {天, 时, 分, 秒}
     */
    public void setTimes(int[] times) {
        // 24L makes the sum long; e.g. {1, 2, 3, 4} gives ((24 + 2) * 60 + 3) * 60 + 4 = 93784
        // seconds.
        long seconds = ((times[0] * 24L + times[1]) * 60 + times[2]) * 60 + times[3];
        endTime = SystemClock.elapsedRealtime() + seconds * 1000;
        show();
    }

    public boolean isRun() {
        return running;
    }

    /**
     * 开始倒计时，已在计时时不重复开始
     */
    @Override
    public void run() {
        if (running) {
            return;
        }
        running = true;
        // Clears any pending tick so that only one chain posts itself.
        removeCallbacks(tick);
        post(tick);
    }

    /**
     * 显示剩余时间
     *
     * @return 剩余秒数
     */
    private long show() {
        // Rounds up, so 1500 ms left shows as 2 seconds and 00:00:00 appears only when time is
        // out; 90061 s shows as 1天 01:01:01.
        long remaining = Math.max(0, (endTime - SystemClock.elapsedRealtime() + 999) / 1000);
        long days = remaining / 86400;
        String time = String.format(Locale.CHINA, "%02d:%02d:%02d",
                remaining % 86400 / 3600, remaining % 3600 / 60, remaining % 60);
        setText(days > 0 ? days + "天 " + time : time);
        return remaining;
    }
}
