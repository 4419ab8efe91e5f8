/*
 * Keeps the battery and network icons of a video control panel in step with the device. The
 * constructor registers this object as an observer and seeds the battery icon from a cached
 * Bundle. After that, battery-changed and connectivity intents drive the updates. Each indicator
 * stores its last value and a dirty flag: the panel setter's boolean result clears or keeps the
 * flag, and refreshUIStatus pushes any icon still dirty. destory must be called to unregister and
 * to turn battery caching back on.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;

import com.tencent.common.http.Apn;
import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoReceiverObserver;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerView;

public class H5VideoSystemStatusController implements VideoReceiverObserver
{
    private static final String TAG = "H5VideoSystemStatusController";
    private static final int APN_NO_NETWORK = 0;
    private static final int APN_2G = 1;
    private static final int APN_3G = 2;
    private static final int APN_4G = 3;
    private static final int APN_WIFI = 4;
    private static final int APN_UNKNOW = 5;
    VideoMediaControllerView mPanelView;
    /**
     * Starts at -1, which matches none of the APN_ codes, so the first network check always counts
     * as a change.
     */
    private int mNetworkStatus = -1; // 当前网络链接
    /**
     * Starts true so the first update always reaches the panel; it is cleared only when
     * setNetWorkSymbol returns true.
     */
    private boolean mNetworkIsDirty = true; // 网络图标是否需要重绘
    private int mBattaryStatus = BatteryManager.BATTERY_STATUS_DISCHARGING; // 当前电池充电状态
    private int mBattaryLevel = 100;// 当前电池电量
    /**
     * Like the network flag, this forces the first battery update through even if status and level
     * look unchanged.
     */
    private boolean mBattaryIsDirty = true; // 电池图标是否需要重绘

    public H5VideoSystemStatusController(VideoMediaControllerView panelView)
    {
        VideoManager.getInstance().getBroadcastReceiverManager().addObserver(this);
        mPanelView = panelView;
        
        //initialized battary information 
        Bundle battaryInfo = VideoManager.getInstance().getBroadcastReceiverManager().getBattaryCacheInfo();
        changeBattaryValue(battaryInfo);
        VideoManager.getInstance().getBroadcastReceiverManager().setIsCacheBattaryInfo(false);
    }

    public void destory()
    {
        VideoManager.getInstance().getBroadcastReceiverManager().revomeObserver(this);
        VideoManager.getInstance().getBroadcastReceiverManager().setIsCacheBattaryInfo(true);
    }

    @Override
    public void onBroadcastReceived(Intent intent) {
        if(intent != null)
        {
            LogUtils.d(TAG, "onBroadcastReceived" );
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                changeBattaryValue(intent.getExtras());
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                changeNetworkSymbol();
            }
        }
    }

    public void refreshUIStatus()
    {
        if (mBattaryIsDirty) {
            updataBattaryLevel(mBattaryStatus, mBattaryLevel);
        }
        
        if (mNetworkIsDirty) {
            changeNetworkSymbol();
        }
    }

    private void changeBattaryValue(Bundle extra) {
        if (extra == null) {
            LogUtils.d(TAG, "extra null");
        } else {
            // Missing extras fall back to -1 (level, scale) and 0 (status), and any fallback value
            // leaves level at -1.
            int rawlevel = extra.getInt(BatteryManager.EXTRA_LEVEL, -1);
            int scale = extra.getInt(BatteryManager.EXTRA_SCALE, -1);
            int level = -1;
            int status = extra.getInt(BatteryManager.EXTRA_STATUS, 0);
            // Converts to a percentage, e.g. rawlevel 45 with scale 50 gives 45*100/50 = 90; scale
            // must be positive to avoid division by zero.
            if (rawlevel >= 0 && scale > 0) {
                level = (rawlevel * 100) / scale;
            }

            LogUtils.d(TAG, "rawlevel=" + rawlevel + ",scale=" + scale + ",level=" + level
                    + ",status=" + status);

            updataBattaryLevel(status, level);
        }
    }
    
    private void updataBattaryLevel(int status, int level)
    {
        boolean isCharging = false;
        boolean isNeedInvalid = false;
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            isCharging = true;
        }
        // A status change, such as discharging to charging, repaints the icon even when the level
        // stays the same.
        if (mBattaryStatus != status || mBattaryIsDirty) {
            mBattaryStatus = status;
            isNeedInvalid = true;
        }

        // 为避免频繁刷新闪屏，电量变化不超过3%时不更新
        if (Math.abs(level - mBattaryLevel) > 3 || mBattaryIsDirty) {
            mBattaryLevel = level;
            isNeedInvalid = true;
        }
        
        LogUtils.d(TAG, "updateBatteryUi = " + level + ",status = " + status);
        
        if (isNeedInvalid) {
            // If the panel cannot apply the value yet it returns false, the icon stays dirty, and
            // refreshUIStatus retries with the stored values.
            mBattaryIsDirty = !mPanelView.setBatteryStatus(level, isCharging);
        }//monitor status image is dirty when repaint
    }

    private void changeNetworkSymbol()
    {
        int status = 0;
        // Checks run in order, so Wi-Fi wins over any cellular mode; a connection that matches no
        // mode becomes APN_UNKNOW.
        if (Apn.isWifiMode()) {
            status = APN_WIFI;
        } else if (Apn.is3GMode()) {
            status = APN_3G;
        } else if (Apn.is2GMode()) {
            status = APN_2G;
        } else if (Apn.is4GMode()) {
            status = APN_4G;
        } else if (!Apn.isNetworkConnected()) {
            status = APN_NO_NETWORK;
        } else {
            status = APN_UNKNOW;
        }
        
        if (mNetworkStatus != status || mNetworkIsDirty) {
            updataNetworkLevel(status);
            // Stored only after the panel has been asked to update, so the next broadcast compares
            // against the value last sent.
            mNetworkStatus = status;
        }//if network has changed or image is dirty
    }
    
    private void updataNetworkLevel(int status)
    {
        Drawable drawable = null;
        switch (status) {
        case APN_WIFI:
            drawable = TESResources.getDrawable("video_network_wifi");
            break;
        case APN_4G:
            drawable = TESResources.getDrawable("video_network_4g");
            break;
        case APN_3G:
            drawable = TESResources.getDrawable("video_network_3g");
            break;
        case APN_2G:
            drawable = TESResources.getDrawable("video_network_2g");
            break;
        // No network and an unrecognized connection both use the transparent drawable, which
        // blanks the icon instead of showing a type.
        case APN_NO_NETWORK:
        case APN_UNKNOW:
            drawable = TESResources.getDrawable("video_transparent");
            break;
        default:
            break;
        }

        mNetworkIsDirty = !mPanelView.setNetWorkSymbol(drawable);
    }

}
