/*
 * Stand-in for the host browser's common library: the receiver of push messages that a module
 * registers with QBServiceProxy.registerPushCallBack (a Binder interface in the browser).
 */
package com.tencent.common.push;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPushResponseCallBack extends IInterface {
	void onReceiveData(PushResponse response) throws RemoteException;
}
