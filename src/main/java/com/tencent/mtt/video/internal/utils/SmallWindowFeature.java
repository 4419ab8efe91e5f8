/*
 * Decides small-window behaviour for the current device. A model check at class load turns off
 * moving out, and two queries combine the MIUI check with the SDK level or with an installed app's
 * version.
 */
package com.tencent.mtt.video.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.tencent.common.utils.LogUtils;

public class SmallWindowFeature {
  public static boolean isSupportMoveOut = true;
  
  static {
    LogUtils.d("DeviceModel", Build.MODEL);
    
    String deviceName = Build.MODEL.trim().toLowerCase();
    if (deviceName != null) {    
      if (deviceName.toLowerCase().contains("htc incredible s"))
        isSupportMoveOut = false;
    }
  }
  public static boolean isDisableDeskLiteWnd() {
    return (DeviceUtils.isMIUI() && (Integer.parseInt(Build.VERSION.SDK) >= 16));
  }
  
  public static boolean isQbAppInstalled(Context ctx) {
    PackageInfo pkgInfo = PackageUtils.getInstalledPKGInfo("com.tencent.mtt", ctx, 0x80);
    if (pkgInfo != null) {
      // True only when the package is installed with versionCode 541100 or higher.
      if (pkgInfo.versionCode >= 541100)
        return true;
    }
    
    return false;
  }
}
