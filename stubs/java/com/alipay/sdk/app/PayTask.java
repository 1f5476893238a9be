// Stand-in for the Alipay pay task (billing stand-in): answers unpaid (6001, cancelled) unless a test set another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String resultStatus = "6001";

    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        String memo = "9000".equals(resultStatus) ? "" : "6001".equals(resultStatus) ? "用户中途取消" : "支付失败";
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={}";
    }
}
