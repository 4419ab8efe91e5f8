/*
 * Detects device and platform traits for the video code: SDK level, a cleaned-up model name,
 * Smartisan OS, MIUI, an ARMv5 CPU and two MediaTek chips. Each answer is computed on first use
 * and cached in a static field. The OS checks test a Build string first and fall back to looking
 * up a marker package through the VideoManager application context. The CPU checks scan
 * /proc/cpuinfo through checkArmVersion. No locking guards the caches, so concurrent first calls
 * may each run the check.
 */
package com.tencent.mtt.video.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.tencent.mtt.video.internal.engine.VideoManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DeviceUtils {
  private static final String TAG = "DeviceUtils";
  public static final int SCREEN_DENSITY_MDPI = 160;
  public static final int SCREEN_DENSITY_HDPI = 240;
  public static final int SCREEN_DENSITY_XHDPI = 320;
  public static final int SCREEN_DENSITY_LDPI = 120;
  public static final int HIGH_LOW_END_BOUNDS = 460;

  private static boolean isMIUI;
  /**
   * Set only when a MIUI check reaches a definite answer; while it is false, isMIUI reruns
   * checkMIUI on every call.
   */
  private static boolean mMIUISCheckFinished;

  private static boolean isSmartisanOS = false;
  private static boolean mSmartisanOSCheckFinished = false;

  private static int sSdkVersion = -1;
  /**
   * Tri-state caches: -1 means not yet checked, 0 means no and 1 means yes.
   */
  private static int mIsArmv5 = -1;
  private static int mIsMT6573 = -1;
  private static int mIsMT6577 = -1;
  
  public static int getSdkVersion() {
    if (-1 == sSdkVersion)
      sSdkVersion = Integer.parseInt(Build.VERSION.SDK);
    return sSdkVersion;
  }
  
  public static String getDeviceName() {
    // Strips spaces, '|', '/', '_' and '&' from the model and pads one space on each side, so "HTC
    // One_X" becomes " HTCOneX ".
    return " " + Build.MODEL.replaceAll("[ |\\/|\\_|\\&|\\|]", "") + " ";
  }

  public static boolean isSmartisanOS() {
    if (!DeviceUtils.mSmartisanOSCheckFinished) {
      DeviceUtils.isSmartisanOS = DeviceUtils.checkSmartisanOS();
    }
    return DeviceUtils.isSmartisanOS;
  }
  
  public static boolean isArmV5() {
    if (mIsArmv5 < 0) {
      boolean ret = checkArmVersion("cpu architecture: 5");
      if (ret)
        mIsArmv5 = 1;
      else
        mIsArmv5 = 0;
    }
    
    return mIsArmv5 > 0;
  }
  
  public static boolean isMT6573() {
    if (mIsMT6573 < 0) {
      boolean ret = checkArmVersion(": mt6573");
      if (ret)
        mIsMT6573 = 1;
      else
        mIsMT6573 = 0;
    }
    
    return mIsMT6573 > 0;
  }
    
  public static boolean isMT6577() {
    if (mIsMT6577 < 0) {
      boolean ret = checkArmVersion(": mt6577");
      if (ret)
        mIsMT6577 = 1;
      else
        mIsMT6577 = 0;
    }
    
    return mIsMT6577 > 0;
  }  
  
  // Scans /proc/cpuinfo for a line containing the given lower-case marker.
  private static boolean checkArmVersion(String armType) {
    boolean ret = false;
    
    if (!new File("/proc/cpuinfo").exists()) {
      return false;
    }
    
    BufferedReader br = null;
    try {
        br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
        String aLine = null;
        while ((aLine = br.readLine()) != null) {
          // Each line is lower-cased, so markers must be passed in lower case. The first matching
          // line ends the scan, and because a match breaks at once, a read error always leaves the
          // result false.
          if (-1 != aLine.toLowerCase().indexOf(armType)) {
              ret = true;
            break;
          }
        }
    } catch (IOException e) {
        e.printStackTrace();
    } finally {
        if (br != null) {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    return ret;
  } 
  
  private static boolean checkSmartisanOS() {
    boolean isSmartisanOS = Build.HOST.trim().toLowerCase().contains("smartisan");
    if (!isSmartisanOS) {
      Context context = VideoManager.getInstance().getApplicationContext();
      if (context != null)
        try {
          PackageInfo info = context.getPackageManager().getPackageInfo("com.smartisanos.systemui", 0);
          if (info != null)
            isSmartisanOS = true;
          // Reached only when the lookup returns without throwing. A missing package throws
          // NameNotFoundException, and a null context skips the lookup; either way the flag stays
          // unset, so the next call checks again.
          DeviceUtils.mSmartisanOSCheckFinished = true;
        } catch (Exception e) {
        }
    } else {
      DeviceUtils.mSmartisanOSCheckFinished = true;
    }
    return isSmartisanOS;
  }

  public static boolean isMIUI() {
    if (!DeviceUtils.mMIUISCheckFinished) {
      DeviceUtils.isMIUI = DeviceUtils.checkMIUI();
    }
    return DeviceUtils.isMIUI;
  }
  
  private static boolean checkMIUI() {
    boolean isMIUI = Build.ID.trim().toLowerCase().contains("miui");
    if (!isMIUI) {
      Context context = VideoManager.getInstance().getApplicationContext();
      if (context != null)
        try {
          PackageInfo info = context.getPackageManager().getPackageInfo("com.miui.backup", 0);
          if (info != null)
            isMIUI = true;
          DeviceUtils.mMIUISCheckFinished = true;
        } catch (Exception e) {
        }
    } else {
      DeviceUtils.mMIUISCheckFinished = true;
    }
    return isMIUI;
  }
}
