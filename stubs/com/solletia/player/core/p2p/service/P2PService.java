/*
 * Stand-in for the QVOD P2P library (com.solletia, outside this tree): the Android service the
 * P2P library runs in. The module only stops it; here it binds nothing.
 */
package com.solletia.player.core.p2p.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class P2PService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
