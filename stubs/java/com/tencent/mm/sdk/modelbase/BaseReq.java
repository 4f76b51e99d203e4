/* Plain stand-in for the WeChat SDK's BaseReq (see WXAPIFactory). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
