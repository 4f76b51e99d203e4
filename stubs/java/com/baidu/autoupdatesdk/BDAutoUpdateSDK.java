/*
 * Plain stand-in for Baidu's auto-update SDK: the update service is not rebuilt here. cpUpdateCheck answers on the
 * main thread with no update, unless a test's own call to offerUpdate has put an update on offer.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BDAutoUpdateSDK {
    private static AppUpdateInfo offered;

    /** For tests only: the update the next checks find; null for none. */
    public static synchronized void offerUpdate(AppUpdateInfo update) {
        offered = update;
    }

    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
        final AppUpdateInfo update;
        synchronized (BDAutoUpdateSDK.class) {
            update = offered;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckUpdateCallback(update, null);
            }
        });
    }
}
