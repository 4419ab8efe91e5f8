/*
 * Stand-in for the host browser's common library: the callback of a WUP request sent through
 * QBServiceProxy.send (a Binder interface in the browser).
 */
package com.tencent.common.wup;

import android.os.IInterface;
import android.os.RemoteException;

public interface IWUPRequestCallBack extends IInterface {
	void onWUPTaskFail(WUPRequestBase request) throws RemoteException;

	void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) throws RemoteException;
}
