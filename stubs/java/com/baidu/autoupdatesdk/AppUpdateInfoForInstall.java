/* Plain stand-in for Baidu's AppUpdateInfoForInstall (see BDAutoUpdateSDK): an update already downloaded; never given here. */
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
}
