/*
 * Fetches a text value per page URL through the data manager and caches it in a map. reqCpInfo
 * stores an empty string as soon as the request is sent, so hasReqCpInfo blocks repeat requests.
 * The response, or an empty string on error or a non-string result, then replaces that entry and
 * the player is notified.
 */
package com.tencent.mtt.video.internal.player;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.video.browser.export.data.VideoWupRequester;
import com.tencent.mtt.video.internal.data.H5VideoDataManager;

import java.util.HashMap;

public class VideoCpInfoHelper {
	HashMap<String, String> mCpInfoCaches = new HashMap<String, String>();
	H5VideoPlayer mPlayer = null;
	private VideoWupRequester mVideoWupReq;

	public VideoCpInfoHelper(H5VideoPlayer plr) {
		mPlayer = plr;
	}

	private VideoWupRequester createCpInfoRequester() {
		return new VideoWupRequester() {

			@Override
			public void onWupReqCompleted(int nErrorCode) {
				// Stays empty unless the error code is 0 and the response is a String.
				String mVideoCpInfo = "";
				if (nErrorCode == 0
						&& mRspObj instanceof String) {
					mVideoCpInfo = (String) mRspObj;
				}
				Bundle reqObj = (Bundle) mReqObj;
				String webUrl = reqObj.getString("web_url");
				// The page URL is read back from the request bundle, so each response updates its
				// own entry.
				mCpInfoCaches.remove(webUrl);
				mCpInfoCaches.put(webUrl, mVideoCpInfo);

				mPlayer.onVideoCpInfoArrived();
				
			}
		};
	}

	public String getVideoInfo(String webUrl) {
		return mCpInfoCaches.get(webUrl);
	}

	public boolean reqCpInfoIfNeed(String webUrl) {
		if (!TextUtils.isEmpty(webUrl) && !hasReqCpInfo(webUrl)) {
			reqCpInfo(webUrl);
			return true;
		}
		return false;
	}

	public boolean hasReqCpInfo(String url) {
		return mCpInfoCaches.containsKey(url);
	}

	void reqCpInfo(String webUrl) {
		if (TextUtils.isEmpty(webUrl)) {
			return;
		}
		// Only the most recent requester is kept in the field.
		mVideoWupReq = createCpInfoRequester();
		Bundle data = new Bundle();
		data.putString("web_url", webUrl);
		mVideoWupReq.mReqObj = data;
		mVideoWupReq.mReqMethodType = 1;
		H5VideoDataManager dataMgr = H5VideoDataManager.getInstance();
		dataMgr.reqCpInfo(mVideoWupReq);
		mCpInfoCaches.put(webUrl, "");
	}
}
