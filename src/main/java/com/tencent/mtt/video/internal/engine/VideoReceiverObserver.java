package com.tencent.mtt.video.internal.engine;

import android.content.Intent;

/**
 * Told of every broadcast that VideoReceiverManager's receiver gets (screen, battery, phone state
 * and connectivity).
 */
public interface VideoReceiverObserver {
	public void onBroadcastReceived(Intent intent);
}
