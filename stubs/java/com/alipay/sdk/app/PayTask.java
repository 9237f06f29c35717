// Stand-in for the Alipay SDK payment call (billing); see README. It always answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

/**
 * Asks for a payment. No Alipay service is reached: every order comes back as not paid
 * (resultStatus 6001, the user left the payment).
 */
public class PayTask {

    private static final String TAG = "PayTask";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must be called off the main thread.
     *
     * @return resultStatus={...};memo={...};result={...}
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        Log.i(TAG, activity.getClass().getSimpleName() + " pay " + orderInfo);
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
