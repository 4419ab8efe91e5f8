/*
 * Replacement for the browser's servers that the video module talks to through QBServiceProxy:
 * the WUP servants "videobarrage" (getBarrage, sendBarrage, getTrashTalk), "videorecom"
 * (getPlayerRecomData) and "videostat" (ReportVideoSrcInfo), and the push service that carries
 * barrages (app id 14054, BarragePushData). QBServiceProxy hands it each request's encoded bytes;
 * it decodes them with the module's own UniPacket and JCE streams, does the work in memory and
 * answers with the encoded reply.
 * - Barrages are kept per web URL with their play time (seconds). A getBarrage reply covers the
 *   RANGE_SECONDS-long range that holds the asked time, and tells the client its next range (the
 *   range's end) and its heartbeat (HEARTBEAT_SECONDS); iHash is the push key of the video.
 * - sendBarrage stores the barrage when asked to (isNeedStore): viewers then get it through
 *   getBarrage at its play time. One not to be stored (sent at the current position, as live
 *   viewers do) reaches the others only by push: it goes to the callback registered for that
 *   video (QBServiceProxy.getPushCallBack(14054, iHash)). The sender has echoed it already.
 * - getTrashTalk answers the (at most 3) TRASHTALK_SECONDS-long ranges with the most barrages.
 * - getPlayerRecomData answers what the settings name: the system property video.recom.url (the
 *   recommendation page on this machine; the module appends its parameters) and video.recom.show,
 *   "kind:times" pairs separated by commas (kind 0 on pause, 1 at completion, 2 from the menu).
 *   Without video.recom.url there is nothing to recommend.
 * - ReportVideoSrcInfo keeps each report, readable through getVideoSrcReports.
 */
package com.tencent.common.wup;

import MTT.BarrageFriendInfo;
import MTT.BarrageInfo;
import MTT.BarragePushData;
import MTT.BarrageRange;
import MTT.GetBarrageReq;
import MTT.GetBarrageRsp;
import MTT.GetTrashTalkReq;
import MTT.GetTrashTalkRsp;
import MTT.PlayerRecomData;
import MTT.PlayerRecommDataRsp;
import MTT.SendBarrageReq;
import MTT.TrashTalk;
import MTT.TrashTalkRange;
import MTT.VideoSrcReportReq;

import android.text.TextUtils;

import com.tencent.common.push.IPushResponseCallBack;
import com.tencent.common.push.PushResponse;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.export.taf.jce.JceOutputStream;
import com.tencent.mtt.video.internal.wup.taf.wup.UniPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class VideoServerReplacement implements QBServiceProxy.WUPServer {
	private static final String TAG = "VideoServerReplacement";

	public static final int BARRAGE_PUSH_APPID = 14054;
	public static final int RANGE_SECONDS = 60;
	public static final int HEARTBEAT_SECONDS = 30;
	public static final int TRASHTALK_SECONDS = 10;
	private static final int TRASHTALK_COUNT = 3;

	private final HashMap<String, ArrayList<BarrageInfo>> mBarrages = new HashMap<String, ArrayList<BarrageInfo>>();
	private final List<VideoSrcReportReq> mVideoSrcReports = Collections.synchronizedList(new ArrayList<VideoSrcReportReq>());

	@Override
	public byte[] handle(byte[] request) throws Exception {
		UniPacket req = new UniPacket();
		req.decode(request);
		UniPacket rsp = new UniPacket();
		rsp.setRequestId(req.getRequestId());
		rsp.setServantName(req.getServantName());
		rsp.setFuncName(req.getFuncName());
		String call = req.getServantName() + "." + req.getFuncName();
		LogUtils.d(TAG, "handle " + call);
		if ("videobarrage.getBarrage".equals(call)) {
			rsp.put("stRsp", getBarrage((GetBarrageReq) req.get("stReq")));
		} else if ("videobarrage.sendBarrage".equals(call)) {
			sendBarrage((SendBarrageReq) req.get("stReq"));
		} else if ("videobarrage.getTrashTalk".equals(call)) {
			rsp.put("stRsp", getTrashTalk((GetTrashTalkReq) req.get("stReq")));
		} else if ("videorecom.getPlayerRecomData".equals(call)) {
			rsp.put("rsp", getPlayerRecomData());
		} else if ("videostat.ReportVideoSrcInfo".equals(call)) {
			mVideoSrcReports.add((VideoSrcReportReq) req.get("stVideoSrcReportReq"));
		} else {
			throw new IllegalArgumentException("no such servant function: " + call);
		}
		return rsp.encode();
	}

	/** The reports that ReportVideoSrcInfo received, oldest first. */
	public List<VideoSrcReportReq> getVideoSrcReports() {
		synchronized (mVideoSrcReports) {
			return new ArrayList<VideoSrcReportReq>(mVideoSrcReports);
		}
	}

	/** The barrages stored for a web URL, in the order they came. */
	public ArrayList<BarrageInfo> getBarrages(String webUrl) {
		synchronized (mBarrages) {
			ArrayList<BarrageInfo> list = mBarrages.get(webUrl);
			return list == null ? new ArrayList<BarrageInfo>() : new ArrayList<BarrageInfo>(list);
		}
	}

	private GetBarrageRsp getBarrage(GetBarrageReq req) {
		GetBarrageRsp rsp = new GetBarrageRsp();
		int start = Math.max(0, req.iShowTime) / RANGE_SECONDS * RANGE_SECONDS;
		rsp.stRange = new BarrageRange();
		rsp.stRange.iStart = start;
		rsp.stRange.iEnd = start + RANGE_SECONDS;
		rsp.vBarrageInfo = new ArrayList<BarrageInfo>();
		for (BarrageInfo info : getBarrages(req.sWebUrl)) {
			int time = info.stBarrageData.iShowTime;
			if (time >= rsp.stRange.iStart && time < rsp.stRange.iEnd) {
				rsp.vBarrageInfo.add(info);
			}
		}
		rsp.iHeartBeat = HEARTBEAT_SECONDS;
		rsp.iHash = pushKey(req.sWebUrl);
		return rsp;
	}

	private void sendBarrage(SendBarrageReq req) throws Exception {
		BarrageInfo info = new BarrageInfo();
		info.stBarrageData = req.stBarrageData;
		info.stFriendInfo = new BarrageFriendInfo();
		info.stFriendInfo.sNickName = req.stBarrageData.nickname;
		info.stFriendInfo.sAvatarUrl = req.stBarrageData.avatarUrl;
		if (req.isNeedStore) {
			synchronized (mBarrages) {
				ArrayList<BarrageInfo> list = mBarrages.get(req.sWebUrl);
				if (list == null) {
					list = new ArrayList<BarrageInfo>();
					mBarrages.put(req.sWebUrl, list);
				}
				list.add(info);
			}
			return;
		}
		IPushResponseCallBack callBack = QBServiceProxy.getInstance(null).getPushCallBack(BARRAGE_PUSH_APPID,
				String.valueOf(pushKey(req.sWebUrl)));
		if (callBack != null) {
			BarragePushData data = new BarragePushData();
			data.vBarrageInfo = new ArrayList<BarrageInfo>();
			data.vBarrageInfo.add(info);
			JceOutputStream os = new JceOutputStream();
			os.setServerEncoding("UTF-8");
			data.writeTo(os);
			PushResponse push = new PushResponse();
			push.data = os.toByteArray();
			callBack.onReceiveData(push);
		}
	}

	private GetTrashTalkRsp getTrashTalk(GetTrashTalkReq req) {
		// barrage count of each range that holds any, by range start
		TreeMap<Integer, Integer> counts = new TreeMap<Integer, Integer>();
		for (BarrageInfo info : getBarrages(req.sWebUrl)) {
			int start = Math.max(0, info.stBarrageData.iShowTime) / TRASHTALK_SECONDS * TRASHTALK_SECONDS;
			Integer count = counts.get(start);
			counts.put(start, count == null ? 1 : count + 1);
		}
		ArrayList<TrashTalk> top = new ArrayList<TrashTalk>();
		while (top.size() < TRASHTALK_COUNT && !counts.isEmpty()) {
			int best = counts.firstKey();
			for (Integer start : counts.keySet()) {
				if (counts.get(start) > counts.get(best)) {
					best = start;
				}
			}
			counts.remove(best);
			TrashTalk talk = new TrashTalk();
			talk.stRange = new TrashTalkRange();
			talk.stRange.iStart = best;
			talk.stRange.iEnd = best + TRASHTALK_SECONDS;
			top.add(talk);
		}
		Collections.sort(top);
		GetTrashTalkRsp rsp = new GetTrashTalkRsp();
		rsp.vTrashTalk = top;
		return rsp;
	}

	private PlayerRecommDataRsp getPlayerRecomData() {
		PlayerRecommDataRsp rsp = new PlayerRecommDataRsp();
		rsp.vPlayerRecomData = new ArrayList<PlayerRecomData>();
		String url = System.getProperty("video.recom.url", "");
		rsp.sVideoRecomUrl = url;
		if (TextUtils.isEmpty(url)) {
			return rsp;
		}
		String show = System.getProperty("video.recom.show", "");
		for (String pair : show.split(",")) {
			String[] kindTimes = pair.trim().split(":");
			if (kindTimes.length == 2) {
				rsp.vPlayerRecomData.add(new PlayerRecomData(Integer.parseInt(kindTimes[0].trim()),
						Integer.parseInt(kindTimes[1].trim())));
			}
		}
		return rsp;
	}

	private static int pushKey(String webUrl) {
		return webUrl == null ? 0 : webUrl.hashCode();
	}
}
