/* Plain stand-in for the WeChat SDK's constants (see WXAPIFactory). */
package com.tencent.mm.sdk.constants;

public final class Build {
    /** the lowest WeChat API level that can pay */
    public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;
}
