/*
 * A CountDownTimer that disables a button and shows the remaining seconds on each tick, then
 * re-enables it when finished; the caller starts it with start().
 */
package com.community.cpstream.community.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 发送验证码按钮的倒计时：计时中按钮不可点，显示剩余秒数，结束后恢复
 */
public class CountDownUtil extends CountDownTimer {

    private final Button button;

    /**
     * @param millisInFuture    倒计时总时长（毫秒）
     * @param countDownInterval 刷新间隔（毫秒）
     * @param button            发送验证码的按钮
     */
    public CountDownUtil(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Rounds up, so 59001 ms shows 60 and no tick reads 0 seconds.
        button.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setText("重新获取验证码");
        button.setEnabled(true);
    }
}
