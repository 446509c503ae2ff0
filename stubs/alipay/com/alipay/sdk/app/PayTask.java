// Stand-in for the Alipay SDK (runtime needs what the app lacks): every order comes back unpaid; only a test's setPaid(true) makes it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** Test hook: whether the next payments succeed. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** The SDK's result string: status 9000 is paid, 6001 is left unpaid by the user. */
    public String pay(String orderInfo, boolean showLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
