/*
 * Builds getBarrage, sendBarrage and getTrashTalk requests from the host account read fresh each
 * time, and sends them through VideoWupTaskProxy with itself as callback. onWUPTaskSuccess routes
 * each response by request type to a parser that hands lists to the observer. Server pushes come
 * in through onReceiveData, are decoded from Jce and reach the same observer with a null range.
 * The observer, session id and registration flag are shared between the request, response and push
 * paths.
 */
package com.tencent.mtt.video.internal.player.danmu;

import MTT.BarrageData;
import MTT.BarrageInfo;
import MTT.BarragePushData;
import MTT.BarrageRange;
import MTT.BarrageUserBase;
import MTT.GetBarrageReq;
import MTT.GetBarrageRsp;
import MTT.GetTrashTalkReq;
import MTT.GetTrashTalkRsp;
import MTT.SendBarrageReq;
import MTT.TrashTalk;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.push.IPushResponseCallBack;
import com.tencent.common.push.PushResponse;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.video.browser.export.data.ICheckVideoPushListener;
import com.tencent.mtt.video.export.taf.jce.JceInputStream;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.wup.VideoWUPRequest;
import com.tencent.mtt.video.internal.wup.VideoWupTaskProxy;

import java.util.ArrayList;

/**
 * Shared manager that builds "videobarrage" WUP requests and passes results to a single observer.
 * Push data arrives through the registered push callback. That registration happens on the first
 * successful barrage response after creation or after the observer is removed.
 */
public class VideoBarrageDataManager implements IWUPRequestCallBack, IPushResponseCallBack {

	/**
	 * Barrage lists come from responses together with their range and the response's iHeartBeat
	 * value, or from pushes with a null range and 0. The trash talk list comes only from
	 * getTrashTalk responses.
	 */
	public interface IVideoDanmuCompleteObserver {
		void onVideoDanmuComplete(ArrayList<BarrageInfo> barrageData, BarrageRange range, int itime);

		void onVideoTrashTalkComplete(ArrayList<TrashTalk> top3list);
	}

	/**
	 * Handled on the main looper. arg1 equal to 1 becomes true for ICheckVideoPushListener, and
	 * any other value becomes false.
	 */
	public static final int MSG_CHECK_VIDEO_PUSH_COMPLETE = 3;
	// 上报最新subID
	public static final byte TASK_TYPE_REPORT_MAX_SUB_ID = 1;
	// 检查视频合辑更新
	public static final byte TASK_TYPE_CHECK_DRAMA_UPDATED = 2;
	// 得到弹幕数据
	public static final byte TASK_TYPE_GET_BARRAGE = 7;
	// 发送弹幕
	public static final byte TASK_TYPE_SEND_BARRAGE = 8;
	// 得到吐槽数据
	public static final byte TASK_TYPE_GET_TRASHTALK = 9;
	private static final int THREAD_MSG_WUP = 1;
	private static final int THREAD_MSG_SYNC_FAVORITES = 2;
	/**
	 * Created lazily by getInstance and kept for the process.
	 */
	private static VideoBarrageDataManager mInstance;

	private Handler mHandler = null;
	Context mContext;

	private IVideoDanmuCompleteObserver mVideoDanmuCompleteObserver;
	/**
	 * App id used both to register and to deregister the push callback.
	 */
	public static final int VIDEO_APPID = 14054;

	/**
	 * Set from the first successful barrage response and left in place after deregistering.
	 * mIsRegester keeps registration to once until the observer is removed.
	 */
	private String mSessionId = "";
	private boolean mIsRegester = false;

	/**
	 * Double-checked locking. Only the first caller's Context is kept, and later contexts are
	 * ignored.
	 */
	public static VideoBarrageDataManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (VideoBarrageDataManager.class) {
				if (mInstance == null) {
					mInstance = new VideoBarrageDataManager(context);
				}
			}
		}
		return mInstance;
	}

	public VideoBarrageDataManager(Context context) {
		mContext = context;
		// The handler is bound to the main looper, so listener callbacks run on the UI thread
		// whichever thread reports the failure.
		mHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_CHECK_VIDEO_PUSH_COMPLETE: {
					// A message without an ICheckVideoPushListener is dropped.
					if (null == msg.obj || !(msg.obj instanceof ICheckVideoPushListener))
						return;
					ICheckVideoPushListener listener = (ICheckVideoPushListener) msg.obj;
					listener.onCheckVideoPushComplete((msg.arg1 == 1) ? true : false);
				}
					break;
				}
			}

		};
	}

	/**
	 * Passing null also deregisters the push callback and clears the flag, so the next barrage
	 * response registers again.
	 */
	public void setVideoDanmuCompleteObserver(IVideoDanmuCompleteObserver listener) {
		if (listener == null) {
			removeVideoDanmuCompleteObserver();
		}
		mVideoDanmuCompleteObserver = listener;
	}

	public void removeVideoDanmuCompleteObserver() {
		mVideoDanmuCompleteObserver = null;
		// Deregisters only when a session id was stored.
		if(!TextUtils.isEmpty(mSessionId)){
			QBServiceProxy.getInstance(mContext).deRegisterPushCallBack(VIDEO_APPID, mSessionId);
		}
		mIsRegester = false;
	}

	/**
	 * Times come in milliseconds and are cut to whole seconds, so 65500 becomes 65. sUID is always
	 * the uin, which is empty when no account JSON was parsed. eType is set to 1 for QQ or 2 for
	 * WX only when logged in, and otherwise keeps the BarrageUserBase default.
	 */
	public void requestBarrage(String webUrl, int playTime, int playEndtime, int flag) {
		H5VideoAccountPaserUtils.UserInfo qbUserInfo = this.getHostUserInfo();
		GetBarrageReq getBarrageReq = new GetBarrageReq();
		BarrageUserBase userInfo = new BarrageUserBase();
		userInfo.sUID = qbUserInfo.uin;
		
		if (qbUserInfo.isLogined()) {
			if (qbUserInfo.isQQAccount()) {
				userInfo.eType = 1;
			} else if (qbUserInfo.isWXAccount()) {
				userInfo.eType = 2;
			}
		}
		if (qbUserInfo.isLogined()) {
			if (qbUserInfo.isQQAccount()) {
				userInfo.eType = 1;
			} else if (qbUserInfo.isWXAccount()) {
				userInfo.eType = 2;
			}
		}
		// A null URL is sent as an empty string.
		getBarrageReq.sWebUrl = webUrl == null ? "" : webUrl;
		getBarrageReq.stUb = userInfo;
		getBarrageReq.iShowTime = playTime / 1000;
		getBarrageReq.iPlayTime = playEndtime / 1000;
		getBarrageReq.sToken = qbUserInfo.isLogined() ? qbUserInfo.token : "";
		getBarrageReq.iFlag = flag;
		// The hex qbId string is turned into bytes when logged in. Otherwise an empty array is
		// sent.
		getBarrageReq.sQBID = qbUserInfo.isLogined() ? StringUtils.hexStringToByte(qbUserInfo.qbId) : new byte[0];

		VideoWUPRequest request = new VideoWUPRequest("videobarrage", "getBarrage");
		request.setRequestCallBack(this);
		// This type routes the response in onWUPTaskSuccess to doGetBarrageComplete.
		request.setType(TASK_TYPE_GET_BARRAGE);
		request.put("stReq", getBarrageReq);
		VideoWupTaskProxy.send(request);
	}

	// 头部部分弹幕
	public void requestFirstBarrage(String webUrl, int playTime, int playEndtime) {
		LogUtils.d("taoyong", "requestFirstBarrage");
		requestBarrage(webUrl, playTime, playEndtime, 9);
	}

	// 剩余全部尾部弹幕
	public void requestEndBarrage(String webUrl, int playTime, int playEndtime) {
		LogUtils.d("taoyong", "requestEndBarrage");
		requestBarrage(webUrl, playTime, playEndtime, 2);
	}

	/**
	 * The four wrappers differ only in the iFlag value they pass: 9, 2, 4 and 12.
	 */
	public void requestheartBeat(String webUrl, int playTime, int playEndtime) {
		LogUtils.d("taoyong", "requestheartBeat");
		requestBarrage(webUrl, playTime, playEndtime, 4);
	}

	// 心跳包
	public void requestBarrageheartBeat(String webUrl, int playTime, int playEndtime) {
		requestBarrage(webUrl, playTime, playEndtime, 12);
	}

	/**
	 * Unlike requestBarrage, sUID here carries the token when logged in. Position and max time are
	 * cut from milliseconds to seconds. The qbId bytes go both into the barrage data and into the
	 * request.
	 */
	public void sendBarrage(String weburl, String content, int _position, int _maxTime, boolean iscurrposition) {
		LogUtils.d("taoyong", "sendBarrage");
		SendBarrageReq sendBarrageReq = new SendBarrageReq();
		H5VideoAccountPaserUtils.UserInfo qbUserInfo = this.getHostUserInfo();
		BarrageUserBase barrageUser = new BarrageUserBase();
		barrageUser.sUID = qbUserInfo.isLogined() ? qbUserInfo.token : "";
		if (qbUserInfo.isLogined()) {
			if (qbUserInfo.isQQAccount()) {
				barrageUser.eType = 1;
			} else if (qbUserInfo.isWXAccount()) {
				barrageUser.eType = 2;
			}
		}

		sendBarrageReq.stUb = barrageUser;
		sendBarrageReq.sWebUrl = weburl;

		BarrageData barrageData = new BarrageData();
		barrageData.iShowTime = _position / 1000;
		barrageData.sContent = content;
		barrageData.sQBID = qbUserInfo.isLogined() ? StringUtils.hexStringToByte(qbUserInfo.qbId) : new byte[0];
		sendBarrageReq.stBarrageData = barrageData;
		sendBarrageReq.sQBID = qbUserInfo.isLogined() ? StringUtils.hexStringToByte(qbUserInfo.qbId) : new byte[0];
		sendBarrageReq.sToken = qbUserInfo.isLogined() ? qbUserInfo.token : "";
		sendBarrageReq.iPlayTime = _maxTime / 1000;
		// isNeedStore is the inverse of iscurrposition.
		if (iscurrposition) {
			sendBarrageReq.isNeedStore = false;
		} else {
			sendBarrageReq.isNeedStore = true;
		}

		VideoWUPRequest request = new VideoWUPRequest("videobarrage", "sendBarrage");
		request.setRequestCallBack(this);
		request.setType(TASK_TYPE_SEND_BARRAGE);
		request.put("stReq", sendBarrageReq);
		VideoWupTaskProxy.send(request);
		LogUtils.d("taoyong", "sendBarrage request, qbid:" + qbUserInfo.qbId);
	}

	/**
	 * Sends the same user block as sendBarrage plus the page URL, and the reply goes to
	 * doGetTrashTalkComplete.
	 */
	public void requestTrashTalk(String weburl) {
		LogUtils.d("taoyong", "requestTrashTalk");
		GetTrashTalkReq trashTalkReq = new GetTrashTalkReq();
		H5VideoAccountPaserUtils.UserInfo qbUserInfo = this.getHostUserInfo();
		BarrageUserBase barrageUser = new BarrageUserBase();
		barrageUser.sUID = qbUserInfo.isLogined() ? qbUserInfo.token : "";
		if (qbUserInfo.isLogined()) {
			if (qbUserInfo.isQQAccount()) {
				barrageUser.eType = 1;
			} else if (qbUserInfo.isWXAccount()) {
				barrageUser.eType = 2;
			}
		}

		trashTalkReq.stUb = barrageUser;
		trashTalkReq.sWebUrl = weburl;
		VideoWUPRequest request = new VideoWUPRequest("videobarrage", "getTrashTalk");
		request.setRequestCallBack(this);
		request.setType(TASK_TYPE_GET_TRASHTALK);
		request.put("stReq", trashTalkReq);
		VideoWupTaskProxy.send(request);
	}

	/**
	 * Reads "stRsp" and ignores the response silently unless it is a GetBarrageRsp. On the first
	 * response while unregistered, rsp.iHash becomes the push session id. If registration throws,
	 * neither the id nor the flag is set, so the next response tries again.
	 */
	private void doGetBarrageComplete(WUPResponseBase response) {
		Object rspObj = response.get("stRsp");
		GetBarrageRsp rsp = null;
		if (rspObj != null && rspObj instanceof GetBarrageRsp) {
			rsp = (GetBarrageRsp) rspObj;
		}
		if (rsp != null) {
			ArrayList<BarrageInfo> barrageData = rsp.vBarrageInfo;
			BarrageRange range = rsp.stRange;
			if(!mIsRegester){
				try {
				    String sessionId = String.valueOf(rsp.iHash);  
					if(!TextUtils.isEmpty(sessionId)){
					    QBServiceProxy.getInstance(mContext).registerPushCallBack(VIDEO_APPID, sessionId, this);
					}
					mSessionId = sessionId;
					mIsRegester = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The observer is notified before the per-item logging loop.
			if (mVideoDanmuCompleteObserver != null)
				mVideoDanmuCompleteObserver.onVideoDanmuComplete(barrageData, range, rsp.iHeartBeat);
			int size = barrageData.size();
			for (int i = 0; i < size; i++) {
				BarrageInfo barrageInfo = barrageData.get(i);
				BarrageData barrageDate = barrageInfo.stBarrageData;
				LogUtils.d("taoyong", "barrage content:" + barrageDate.sContent + ";barrage iShowTime:"
						+ barrageDate.iShowTime+";isfriend:"+barrageInfo.isFriend);
			}
		}
	}

	/**
	 * Reads "stRsp" as a GetTrashTalkRsp, hands its list to the observer, then logs each entry's
	 * start and end.
	 */
	private void doGetTrashTalkComplete(WUPResponseBase response) {
		Object rspObj = response.get("stRsp");
		GetTrashTalkRsp rsp = null;
		if (rspObj != null && rspObj instanceof GetTrashTalkRsp) {
			rsp = (GetTrashTalkRsp) rspObj;
		}
		if (rsp == null)
			return;
		ArrayList<TrashTalk> top3list = rsp.vTrashTalk;
		if (mVideoDanmuCompleteObserver != null)
			mVideoDanmuCompleteObserver.onVideoTrashTalkComplete(top3list);
		int size = top3list.size();
		for (int i = 0; i < size; i++) {
			final TrashTalk item = top3list.get(i);
			LogUtils.d("taoyong", "TrashTalk: 第" + i + "段;" + "trashTalk iStart:" + item.stRange.iStart + ";trashTalk iEnd:"
					+ item.stRange.iEnd);
		}
	}

	/**
	 * A null range and an itime of 0 let the observer tell pushed items from requested ones.
	 */
	public void sendPushDanmu(BarragePushData _barragePushData) {
		if (mVideoDanmuCompleteObserver != null) {
			mVideoDanmuCompleteObserver.onVideoDanmuComplete(_barragePushData.vBarrageInfo, null, 0);
		}
		LogUtils.d("taoyong", "sendPushDanmu!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	}

	/**
	 * Returns null, so no binder backs this callback.
	 */
	public IBinder asBinder() {
		return null;
	}

	/**
	 * A null request is only logged.
	 */
	@Override
	public void onWUPTaskFail(WUPRequestBase request) throws RemoteException {
		if (null != request)
			doRspFailed(request);
		LogUtils.d("riceWup", "onWUPTaskFail");
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) throws RemoteException {
		LogUtils.d("taoyong", "doOnWUPTaskSuccess: " + request.getType());
		if (null == request || null == response)
			return;
		Integer result = response.getReturnCode();
		// Only a non-null return code of 0 counts as success, and any other code goes to
		// doRspFailed. A send success is only logged.
		if (null != result && 0 == result) {
			switch (request.getType()) {
			case TASK_TYPE_GET_BARRAGE: {
				LogUtils.d("taoyong", "TASK_TYPE_GET_BARRAGE success");
				doGetBarrageComplete(response);
			}
				break;
			case TASK_TYPE_SEND_BARRAGE:
				LogUtils.d("taoyong", "TASK_TYPE_SEND_BARRAGE success");
				break;
			case TASK_TYPE_GET_TRASHTALK:
				doGetTrashTalkComplete(response);
				LogUtils.d("taoyong", "TASK_TYPE_GET_TRASHTALK success");
				break;
			}

		} else {
			doRspFailed(request);
		}
	}

	/**
	 * Only TASK_TYPE_CHECK_DRAMA_UPDATED failures produce a callback. Failures of barrage, send
	 * and trash talk requests end here with no notice.
	 */
	private void doRspFailed(WUPRequestBase request) {
		request.getBindObject();
		switch (request.getType()) {
		case TASK_TYPE_CHECK_DRAMA_UPDATED:
			doCheckVideoPushFailed(request);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts arg1 = 0 so the bound listener receives false on the main thread.
	 */
	private void doCheckVideoPushFailed(WUPRequestBase request) {
		Message msg = mHandler.obtainMessage(MSG_CHECK_VIDEO_PUSH_COMPLETE);
		msg.obj = request.getBindObject();
		msg.arg1 = 0;
		mHandler.sendMessage(msg);
	}

	/**
	 * Reads the account JSON from the video host on every call, so login changes apply to the next
	 * request.
	 */
	public H5VideoAccountPaserUtils.UserInfo getHostUserInfo() {
		final String hostUserInfoJason = VideoManager.getInstance().getVideoHost().getAccountInfo();
		return H5VideoAccountPaserUtils.paserUserInfo(hostUserInfoJason);
	}

	/**
	 * Decodes the push payload as a Jce BarragePushData with UTF-8 strings. Any exception during
	 * decoding discards that push.
	 */
	public void onReceiveData(PushResponse pushResponse) throws RemoteException {
		BarragePushData barrageData = null;
		try {
			barrageData = new BarragePushData();
			JceInputStream jceData = new JceInputStream(pushResponse.data);
			jceData.setServerEncoding("UTF-8");
			barrageData.readFrom(jceData);
		} catch (Exception e) {
			barrageData = null;
		}
		if (barrageData != null) {
			sendPushDanmu(barrageData);
		}

	}
}
