/*
 * Plain stand-in for the WeChat SDK's WXAPIFactory: WeChat is not rebuilt here, so the API it hands out
 * behaves as on a phone without WeChat and registers nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }
        };
    }
}
