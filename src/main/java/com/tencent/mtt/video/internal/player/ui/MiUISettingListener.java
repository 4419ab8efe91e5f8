/*
 * Answers the two buttons of a settings prompt for the player. The negative answer calls the
 * player's switchScreen with code 103. The positive answer opens the system settings page that
 * shows details for this application's package.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.video.browser.export.player.ui.IMiUISettingListener;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

public class MiUISettingListener implements IMiUISettingListener {

    private H5VideoPlayer mPlayer;
    private Context mAppContext;

    public MiUISettingListener(H5VideoPlayer player, Context context) {
        mPlayer = player;
        mAppContext = context;
    }

    @Override
    public void onNegative() {
        mPlayer.switchScreen(103);
    }

    @Override
    public void onPositive() {
        // 跳转设置管理页
        try {
            // Targets the Settings app's installed-app-details activity by explicit component; if
            // the device cannot start it, the empty catch drops the exception and nothing happens.
            Intent localIntent = new Intent("android.intent.action.MAIN");
            ComponentName localComponentName = new ComponentName("com.android.settings",
                    "com.android.settings.applications.InstalledAppDetailsTop");
            localIntent.setComponent(localComponentName);
            // Needed because the activity is started from the application context, which is not an
            // Activity.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package: URI tells the details screen which application to show.
            localIntent.setData(Uri.parse("package:" + mAppContext.getPackageName()));
            mAppContext.getApplicationContext().startActivity(localIntent);
        } catch (Exception localException) {
        }
    }
    
}
