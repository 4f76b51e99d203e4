/* Plain stand-in for the WeChat SDK's IWXAPI: only the members the app calls. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);
}
