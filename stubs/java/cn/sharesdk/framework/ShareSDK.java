/*
 * Plain stand-in for ShareSDK's ShareSDK, written for this project: no share platform is set up here, so
 * initSDK starts nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
