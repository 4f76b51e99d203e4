/*
 * Plain stand-in for Alipay's PayTask: billing is not rebuilt here. It says an account exists and answers every
 * payment as cancelled by the user (resultStatus 6001), unless a test's own call to answerNextPayWith sets the
 * answer of the next payment.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String CANCELLED = "6001";
    private static String nextResultStatus = CANCELLED;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus of the next payment, "9000" being paid. */
    public static synchronized void answerNextPayWith(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public boolean checkAccountIfExist() {
        return true;
    }

    public String pay(String payInfo) {
        String resultStatus;
        synchronized (PayTask.class) {
            resultStatus = nextResultStatus;
            nextResultStatus = CANCELLED;
        }
        return "resultStatus={" + resultStatus + "};memo={};result={" + payInfo + "}";
    }
}
