/*
 * Collects statistics for one playback in public fields, all starting at sentinel values such as
 * -1, 0 or empty. Callers fill fields directly and through statStartTime, statConnectTime,
 * statOnPrepared and statOnError. save turns the fields into a string map, uploads it to Beacon
 * under "MTT_STAT_VIDEO" and then resets everything with clearData. doRealTimeStat instead packs
 * the fields into a VideoSrcReportReq sent over WUP and keeps the data. copy takes a snapshot into
 * a new instance.
 */
package com.tencent.mtt.video.internal.stat;

import MTT.VideoSrcInfo;
import MTT.VideoSrcReportReq;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.plugin.QBZipPluginSessionManager.DecodeType;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.internal.utils.IntentUtils;
import com.tencent.mtt.video.internal.wup.VideoWUPRequest;
import com.tencent.mtt.video.internal.wup.VideoWupTaskProxy;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class VideoStatData{
    private static String TAG = "VideoStatHelper";
    /**
     * Set by statOnPrepared and reset only by clearData, so prepare data is recorded once per
     * session.
     */
    private boolean hasPrepared = false;
    /**
     * Gates doRealTimeStat; clearData sets it back to false.
     */
    public boolean mIsActive;
    public String mSourceUrl;
    public long mVideoId;
    public long mPlayTime;
    public long mTotalTime;
    public String mContainerFormat;
    public String mCodingFormat;
    /**
     * Value of SystemClock.elapsedRealtime in ms when playback started; zero or below means not
     * yet recorded.
     */
    public long mStartTime;
    /**
     * Milliseconds from mStartTime to connection, as measured by statConnectTime.
     */
    public long mConnectTime;
    public int mResolutionX;
    public int mResolutionY;
    public int mBitRate;
    public byte mPlayerType;
    public int mErrorResult;
    /**
     * Player position at the moment statOnError ran.
     */
    public long mPlayErrorTime;
    /**
     * Raw title bytes; save decodes them as UTF-8, while doRealTimeStat sends them as they are.
     */
    public byte[] mTitle;
    /**
     * save overwrites this with the current process name just before the upload.
     */
    public String mErrorSrcJumpUrl;
    public long mDownloadSize;
    public long mDownloadTime;
    public String mPlayIp;
    public int mHttpStatus;
    public int mPlayerErrorCode;
    public long mDataFlowTime;
    public String mJavaLog;
    public int mHasProxy;
    public int mNetType;
    public String mIp;
    public String mSourcePageUrl;
    public int mFrom;
    public int mSniff;
    public long mSaveTime;
    private Context mContext;
    /**
     * statInfo passes the literals 0, 1 and 2 to getData, which match the first three of these
     * values.
     */
    public static final int DATA_TYPE_BITRATE = 0;
    public static final int DATA_TYPE_CONTAINER_FORMAT = 1;
    public static final int DATA_TYPE_CODING_FORMAT = 2;
    public static final int DATA_TYPE_META_TITLE = 3;
    public static final int DATA_TYPE_FRAMERATE = 4;

    /**
     * The defaults set here are the same ones clearData restores, so the two lists must be kept in
     * step.
     */
    public VideoStatData(Context context) {
        mIsActive = false;
        mSourceUrl = "";
        mVideoId = -1L;
        mPlayTime = -1L;
        mTotalTime = -1L;
        mContainerFormat = "";
        mCodingFormat = "";
        mStartTime = -1L;
        mConnectTime = -1L;
        mResolutionX = -1;
        mResolutionY = -1;
        mBitRate = -1;
        mPlayerType = -1;
        mErrorResult = 0;
        mPlayErrorTime = -1L;
        mTitle = new byte[0];
        mErrorSrcJumpUrl = "";
        mDownloadSize = 0L;
        mDownloadTime = 0L;
        mPlayIp = "";
        mHttpStatus = 0;
        mPlayerErrorCode = 3000000;
        mDataFlowTime = -1L;
        mJavaLog = "";
        mHasProxy = -1;
        mNetType = -1;
        mIp = "";
        mSourcePageUrl = "";
        mFrom = -1;
        mSniff = 0;
        mSaveTime = -1L;
        mContext = context;
    }

    /**
     * Only the first call counts: once the value is positive, later calls do nothing until
     * clearData sets it back to -1.
     */
    public void statStartTime() {
        if(mStartTime <= 0L) {
            mStartTime = SystemClock.elapsedRealtime();
            LogUtils.d(TAG, (new StringBuilder()).append("mStartTime : ").append(mStartTime).toString());
        }
    }

    /**
     * Elapsed time since start, forced to 0 if start was never recorded or the difference is not
     * positive. For example, with start 10000 and now 10450 it stores 450. A stored 0 still passes
     * the guard, so a later call can replace it, while a positive value is final.
     */
    public void statConnectTime() {
        if(mConnectTime <= 0L) {       
            if(mStartTime > 0L){
            	mConnectTime = SystemClock.elapsedRealtime() - mStartTime;
            }
            if(mConnectTime <= 0L){
            	mConnectTime = 0L;
            }
            LogUtils.d(TAG, (new StringBuilder()).append("mConnectTime : ").append(mConnectTime).toString());
        }
    }

    public void statResolution(int width, int height) 
    {
        LogUtils.d(TAG, "statResolution");
        mResolutionX = width;
        mResolutionY = height;
        LogUtils.d(TAG, (new StringBuilder()).append("mResolutionX : ").append(mResolutionX).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mResolutionY : ").append(mResolutionY).toString());
    }

    private String getCurProcessName()
    {
        return IntentUtils.getCurProcessName(mContext);
    }

    /**
     * Needs a non-empty source URL; without one it returns without uploading and without clearing
     * the data.
     */
    public void save() 
    {
        LogUtils.d(TAG, "save");
        if(TextUtils.isEmpty(mSourceUrl)) {
            LogUtils.d(TAG, (new StringBuilder()).append("mSourceUrl:").append(mSourceUrl).toString());
            return;
        }
        // The save time and process name are stamped before logging so both the log and the upload
        // carry them.
        mSaveTime = SystemClock.elapsedRealtime();
        mErrorSrcJumpUrl = getCurProcessName();
        LogUtils.d(TAG, (new StringBuilder()).append("mSourceUrl:").append(mSourceUrl).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mPlayTime:").append(mPlayTime).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mTotalTime:").append(mTotalTime).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mVideoId:").append(mVideoId).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mContainerFormat:").append(mContainerFormat).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mCodingFormat:").append(mCodingFormat).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mBitRate:").append(mBitRate).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mResolutionX:").append(mResolutionX).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mResolutionY:").append(mResolutionY).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mErrorResult:").append(mErrorResult).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mPlayerType:").append(mPlayerType).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mPlayErrorTime:").append(mPlayErrorTime).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mTitle:").append(mTitle).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mErrorSrcJumpUrl:").append(mErrorSrcJumpUrl).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mDownloadSize:").append(mDownloadSize).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mDownloadTime:").append(mDownloadTime).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mPlayIp:").append(mPlayIp).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mSaveTime:").append(mSaveTime).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mConnectTime:").append(mConnectTime).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mNetType:").append(mNetType).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mHasProxy:").append(mHasProxy).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mIp:").append(mIp).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mSourcePageUrl:").append(mSourcePageUrl).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mSniff:").append(mSniff).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mFrom:").append(mFrom).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("sJavaLog:").append(mJavaLog).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mDataFlowTime:").append(mDataFlowTime).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mStartTime:").append(mStartTime).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mPlayerErrorCode:").append(mPlayerErrorCode).toString());
        LogUtils.d(TAG, (new StringBuilder()).append("mHttpStatus:").append(mHttpStatus).toString());
        // Numeric fields go through String.valueOf, so unset sentinels are sent as text, for
        // example "-1".
        HashMap<String,String> videoStatMap = new HashMap<String,String>();
        videoStatMap.put("sPlayUrl", mSourceUrl);
        videoStatMap.put("lPlayTime", String.valueOf(mPlayTime));
        videoStatMap.put("lTotalTime", String.valueOf(mTotalTime));
        videoStatMap.put("lVideoId", String.valueOf(mVideoId));
        videoStatMap.put("sContainerFormat", mContainerFormat);
        videoStatMap.put("sCodingFormat", mCodingFormat);
        videoStatMap.put("iRate", String.valueOf(mBitRate));
        videoStatMap.put("iResolutionX", String.valueOf(mResolutionX));
        videoStatMap.put("iResolutionY", String.valueOf(mResolutionY));
        videoStatMap.put("iErrorCode", String.valueOf(mErrorResult));
        videoStatMap.put("iPlayerType", String.valueOf(mPlayerType));
        videoStatMap.put("lPlayErrorTime", String.valueOf(mPlayErrorTime));
        
        // If UTF-8 is reported unsupported, the title falls back to the platform's default
        // charset.
        try {
			videoStatMap.put("strVideoName", new String(mTitle, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			videoStatMap.put("strVideoName", new String(mTitle));
			e.printStackTrace();
		}
        videoStatMap.put("sErrorSrcJumpUrl", mErrorSrcJumpUrl);
        videoStatMap.put("lDownloadSize", String.valueOf(mDownloadSize));
        videoStatMap.put("lDownloadTime", String.valueOf(mDownloadTime));
        videoStatMap.put("sPlayIP", mPlayIp);
        videoStatMap.put("iHttpStatus", String.valueOf(mHttpStatus));
        videoStatMap.put("iPlayerErrorCode", String.valueOf(mPlayerErrorCode));
        videoStatMap.put("lDataFlowTime", String.valueOf(mDataFlowTime));
        videoStatMap.put("sJavaLog", mJavaLog);
        videoStatMap.put("lConnectTime", String.valueOf(mConnectTime));
        videoStatMap.put("lPlayStartTime", String.valueOf(mStartTime));
        videoStatMap.put("iNetType", String.valueOf(mNetType));
        videoStatMap.put("iProxy", String.valueOf(mHasProxy));
        videoStatMap.put("sIp", mIp);
        if(!TextUtils.isEmpty(mSourcePageUrl))
        {
            if(mSourcePageUrl.startsWith("qb://home"))
                mSourcePageUrl = mSourceUrl;
            videoStatMap.put("sWebUrl", mSourcePageUrl);
        }
        videoStatMap.put("iSniff", String.valueOf(mSniff));
        videoStatMap.put("iFrom", String.valueOf(mFrom));
        videoStatMap.put("lSaveTime", String.valueOf(mSaveTime));
        
        QBServiceProxy.getInstance(mContext).uploadToBeacon("MTT_STAT_VIDEO", videoStatMap);
        LogUtils.d(TAG, "save finish");
        // Resetting after the upload lets the same instance collect the next playback; take copy()
        // first if the values are still needed.
        clearData();
    }

    /**
     * Restores the constructor defaults and also clears mIsActive and hasPrepared; mContext is
     * kept.
     */
    public void clearData()
    {
        mIsActive = false;
        hasPrepared = false;
        LogUtils.d(TAG, "clearData");
        mStartTime = -1;
        mConnectTime = -1;
        mResolutionX = -1;
        mResolutionY = -1;
        mBitRate = -1;
        mSourcePageUrl = "";
        mVideoId = -1L;
        mPlayTime = -1L;
        mTotalTime = -1L;
        mContainerFormat = "";
        mCodingFormat = "";
        mPlayerType = -1;
        mErrorResult = 0;
        mTitle = new byte[0];
        mHttpStatus = 0;
        mDataFlowTime = -1L;
        mPlayerErrorCode = 3000000;
        mJavaLog = "";
        mSourceUrl = "";
        mPlayErrorTime = -1L;
        mErrorSrcJumpUrl = "";
        mHasProxy = -1;
        mNetType = -1;
        mIp = "";
        mFrom = -1;
        mSniff = 0;
        mDownloadSize = 0L;
        mDownloadTime = 0L;
        mPlayIp = "";
        mSaveTime = -1L;
    }

    /**
     * Only the first call after a reset records resolution and player info; later calls are
     * ignored until clearData.
     */
    public void statOnPrepared(IH5VideoPlayer mediaControl,
            IMediaPlayer mp, int videoWidth, int videoHeight,
            DecodeType decodeType)
    {
        if(!hasPrepared)
        {
            hasPrepared = true;
            statResolution(videoWidth, videoHeight);
            statInfo(mp, decodeType);
        }
    }

    /**
     * With a null player only mPlayerType changes, to 0, and every other field keeps its value.
     */
    public void statInfo(IMediaPlayer mp, DecodeType decodeType)
    {
        byte playerType = 0;
        if(mp != null)
        {
            try
            {
                // A non-numeric or null bitrate string throws, and the catch leaves mBitRate at
                // its previous value, -1 by default.
                String bitRate = mp.getData(0);
                int iBitrate = Integer.parseInt(bitRate);
                mBitRate = iBitrate;
            }
            catch(Throwable e)
            {
            }
            // Container and coding strings are stored as returned, with no check.
            String containerFormat = mp.getData(1);
            mContainerFormat = containerFormat;
            String codingFormat = mp.getData(2);
            mCodingFormat = codingFormat;
            try {
                // If reading the duration throws, 0 is stored rather than the -1 default.
                mTotalTime = mp.getDuration();
            } catch (Exception e) {
            	mTotalTime = 0;
                e.printStackTrace();
            }

            // Mapping: Wonder player with software decoding gives 1, with hardware 2 and with any
            // other decode type 0; system player 3; QVOD 4; any other player type 0.
            switch (mp.getPlayerType()) {
                case WONDER_PLAYER: {
                    if (decodeType == DecodeType.SOFTWARE) {
                        playerType = 1;
                    } else if (decodeType == DecodeType.HARDWARE) {
                        playerType = 2;
                    }
                    break;
                }
                case SYSTEM_PLAYER: {
                    playerType = 3;
                    break;
                }
                case QVOD_PLAYER: {
                    playerType = 4;
                    break;
                }
            }
        }
        mPlayerType = playerType;
    }

    /**
     * mediaControl is dereferenced and must not be null; the error code, HTTP status and position
     * overwrite any earlier values.
     */
    public void statOnError(IH5VideoPlayer mediaControl,
            IMediaPlayer mp, int error_code, int httpStatusCode, String jumpUrl)
    {
        mPlayerErrorCode = error_code;
        mHttpStatus = httpStatusCode;
        mPlayErrorTime = mediaControl.getCurrentPosition();
    }

    /**
     * Copies field by field into a new instance with the same context. mTitle is the same array
     * object in both. hasPrepared is not copied, so the copy starts with it false.
     */
    public VideoStatData copy()
    {
        VideoStatData statHelper = new VideoStatData(mContext);
        statHelper.mIsActive = mIsActive;
        statHelper.mStartTime = mStartTime;
        statHelper.mConnectTime = mConnectTime;
        statHelper.mResolutionX = mResolutionX;
        statHelper.mResolutionY = mResolutionY;
        statHelper.mBitRate = mBitRate;
        statHelper.mSourcePageUrl = mSourcePageUrl;
        statHelper.mVideoId = mVideoId;
        statHelper.mPlayTime = mPlayTime;
        statHelper.mTotalTime = mTotalTime;
        statHelper.mContainerFormat = mContainerFormat;
        statHelper.mCodingFormat = mCodingFormat;
        statHelper.mPlayerType = mPlayerType;
        statHelper.mErrorResult = mErrorResult;
        statHelper.mTitle = mTitle;
        statHelper.mSourceUrl = mSourceUrl;
        statHelper.mPlayErrorTime = mPlayErrorTime;
        statHelper.mErrorSrcJumpUrl = mErrorSrcJumpUrl;
        statHelper.mHasProxy = mHasProxy;
        statHelper.mNetType = mNetType;
        statHelper.mIp = mIp;
        statHelper.mFrom = mFrom;
        statHelper.mSniff = mSniff;
        statHelper.mHttpStatus = mHttpStatus;
        statHelper.mDataFlowTime = mDataFlowTime;
        statHelper.mPlayerErrorCode = mPlayerErrorCode;
        statHelper.mJavaLog = mJavaLog;
        statHelper.mDownloadSize = mDownloadSize;
        statHelper.mDownloadTime = mDownloadTime;
        statHelper.mPlayIp = mPlayIp;
        statHelper.mSaveTime = mSaveTime;
        return statHelper;
    }

    /**
     * Returns false and sends nothing while mIsActive is false; otherwise it sends one report and
     * returns true. The data is not cleared.
     */
    public boolean doRealTimeStat(String p,long mFirstPlayTime){
        boolean flag = true;
        if(!mIsActive) {
            flag = false;
        } else{
        
            VideoSrcInfo info = new VideoSrcInfo();
            info.iErrorCode = mErrorResult;
            info.iPlayerType = mPlayerType;
            info.iRate = mBitRate;
            info.iResolutionX = mResolutionX;
            info.iResolutionY = mResolutionY;
            info.iSniff = mSniff;
            info.lConnectTime = mConnectTime;
            info.lTotalTime = mTotalTime;
            info.lVideoId = mVideoId;
            info.sCodingFormat = mCodingFormat;
            info.sContainerFormat = mContainerFormat;
            info.sPlayIP = mPlayIp;
            info.sSrcUrl = mSourceUrl;
            info.strVideoName = mTitle;
            info.sPackageName = getCurProcessName();
    
            // Same home-page substitution as save, and it also changes mSourcePageUrl in place.
            if(!TextUtils.isEmpty(mSourcePageUrl) && mSourcePageUrl.startsWith("qb://home")){
                mSourcePageUrl = mSourceUrl;
            }
            info.sWebUrl = mSourcePageUrl;
            // The extra text p is appended to the stored log only in this report; mJavaLog itself
            // is left unchanged.
            info.sJavaLog= mJavaLog+p;
            info.iHttpStatus = mHttpStatus;
            info.iPlayerErrorCode = mPlayerErrorCode;
            info.lDataFlowTime = mDataFlowTime;
            // mFirstPlayTime must come from the same elapsedRealtime clock; for example 65000 now
            // minus 5000 gives 60000 ms.
            info.lStattisticTime = SystemClock.elapsedRealtime()- mFirstPlayTime;
            VideoSrcReportReq req = new VideoSrcReportReq();
            req.sIp = mIp;
            req.stVideoSrcInfo = info;
            req.sGUID = new byte[1];

            // The request targets service "videostat", function "ReportVideoSrcInfo", with the
            // request object under key "stVideoSrcReportReq".
            VideoWUPRequest request=new VideoWUPRequest("videostat","ReportVideoSrcInfo");
            request.put("stVideoSrcReportReq", req);
            VideoWupTaskProxy.send(request);
            
            LogUtils.d(TAG, "ReportVideoSrcInfo");
        }
        return flag;
    }
}
