package com.tencent.mtt.video.browser.export.data;

/**
 * A request the host's IVideoWupResolver sends; it puts the reply in mRspObj and calls
 * onWupReqCompleted (0 = success).
 */
public abstract class VideoWupRequester {
	public Object mReqObj;
	public Object mRspObj;
	public int mReqMethodType;

	public abstract void onWupReqCompleted(int errorCode);
}
