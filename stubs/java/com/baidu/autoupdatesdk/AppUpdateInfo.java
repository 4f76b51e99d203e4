/* Plain stand-in for Baidu's AppUpdateInfo (see BDAutoUpdateSDK): the update on offer. */
package com.baidu.autoupdatesdk;

/**
 * Holds an offered update's size, names, address and change log, set once when built.
 */
public class AppUpdateInfo {
    private final long appSize;
    private final String appSname;
    private final String appVersionName;
    private final String appUrl;
    private final String appChangeLog;

    public AppUpdateInfo(long appSize, String appSname, String appVersionName, String appUrl, String appChangeLog) {
        this.appSize = appSize;
        this.appSname = appSname;
        this.appVersionName = appVersionName;
        this.appUrl = appUrl;
        this.appChangeLog = appChangeLog;
    }

    public long getAppSize() {
        return appSize;
    }

    public String getAppSname() {
        return appSname;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }
}
