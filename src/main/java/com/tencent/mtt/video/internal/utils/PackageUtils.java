/*
 * Looks up an installed package's info, returning null instead of throwing when the context is
 * null, the name is null or empty, or the lookup fails.
 */
package com.tencent.mtt.video.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {
  public static PackageInfo getInstalledPKGInfo(String pkgName, Context ctx, int flag) {
    PackageInfo pkgInfo = null;
    if ((ctx != null) && !(TextUtils.isEmpty(pkgName))) {
      PackageManager pkgMgr = ctx.getPackageManager();
      try {
        pkgInfo = pkgMgr.getPackageInfo(pkgName, flag);
      } catch (Exception e) {
      }
    }
    
    return pkgInfo;
  }
}
