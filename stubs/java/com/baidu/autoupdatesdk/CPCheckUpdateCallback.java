/* Plain stand-in for Baidu's auto-update callback (see BDAutoUpdateSDK). */
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
