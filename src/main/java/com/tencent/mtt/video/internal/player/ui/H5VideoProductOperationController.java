package com.tencent.mtt.video.internal.player.ui;

import MTT.PlayerRecomData;
import MTT.PlayerRecomDataReq;
import MTT.PlayerRecommDataRsp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.http.Apn;
import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewClient;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.ui.floatelement.VideoProductOperationDialog;
import com.tencent.mtt.video.internal.utils.IntentUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.mtt.video.internal.wup.VideoWUPRequest;
import com.tencent.mtt.video.internal.wup.VideoWupTaskProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts at once as the dialog's web view client, the WUP callback for the recommendation request
 * and the click listener for the dialog's items.
 */
public class H5VideoProductOperationController extends VideoMediaAbilityControllerBase implements IVideoWebViewClient, IWUPRequestCallBack, View.OnClickListener {
    private static final String TAG = "H5VideoProductOperationController";
    /**
     * What codes handled by mHandler on the main looper.
     */
    private static final int MSG_GET_BASE_INFO = 1;
    private static final int MSG_SHOW_DIALOG = 2;
    private static final int MSG_PRELOAD = 3;

    /**
     * Tag put on the recommendation request; onWUPTaskSuccess ignores responses whose request
     * carries another type.
     */
    private static final byte REQ_RECOMM_TYPE = 1;
    private static final String BUNDLE_GUID = "guid";
    private static final String BUNDLE_QUA = "qua";
    private static final String BUNDLE_WEBURL = "web_url";
    private static final String BUNDLE_VIDEOURL = "video_url";
    /**
     * Page opened by openZhuanqu, either in a browser app, in the current web view or through the
     * video host.
     */
    private static final String ZHUANQU_URL = "http://video.example";


    /**
     * Marker that getReqUrl sets when JSON building or encoding fails; it is then swapped for
     * DEFAULT_URL.
     */
    private static final String ERROR_SYMBOL_URL = "error";

    /**
     * Default page host. resetParams restores it and a server-sent URL can replace it per video.
     */
    private static final String URL_HOST = "https://video.example/#p=preco&param=";

    private static final String TEST_URL_HOST = "http://videotest.example/#p=preco&param=";
    private static final String DEFAULT_URL = "https://video.example/#p=preco&param=";
    /**
     * Action strings go into the request JSON as "type" and tell the dialog which trigger opened
     * it.
     */
    private static final String ACTION_PAUSE = "PLAYER_PAUSE";
    private static final String ACTION_RECOMM = "PLAYER_RECOMM";
    private static final String ACTION_STOP = "PLAYER_STOP";
    public static final int RECOMMEN_BY_PAUSE = 0x01;
    public static final int RECOMMEN_BY_MENU = 0x02;
    public static final int RECOMMEN_BY_COMPLETION = 0x03;
    private static final int RECOMMEN_BY_UNKOWN = 0x00;
    
    /**
     * Pause dialogs shown for the current video, compared against mPauseShowTimes and zeroed by
     * resetParams.
     */
    private int mPauseShowedCnt = 0;

    /**
     * Empty until the background fetch posts MSG_GET_BASE_INFO; requestGuid treats either one
     * empty as "not ready".
     */
    private String mGUID = "";
    private String mQua = "";
    /**
     * Prefix that getReqUrl appends the encoded JSON to; onWUPTaskSuccess overwrites it when the
     * server sends sVideoRecomUrl.
     */
    private String mRecommUrlHost = URL_HOST;

    /**
     * Set on the first onVideoStartShowing per video, so a late MSG_GET_BASE_INFO still goes on to
     * send the request.
     */
    private boolean mIsFirstStartShowing = false;
    /**
     * Web view proxy used for the hidden preload; non-null while a preload is running, and cleared
     * 500 ms after readiness or by destroyPreload.
     */
    private IVideoWebViewProxy mPreloadProxy = null;

    /**
     * True when the menu trigger paused playback, so destroyDialog can resume it instead of
     * showing the panel.
     */
    private boolean mIsResumePlay = false;
    


    /**
     * Current dialog, or null when none has been built or it was destroyed.
     */
    VideoProductOperationDialog mDialog;


    /**
     * The trigger flags and the pause count come only from the server response, by player type 0
     * (pause), 1 (stop) and 2 (menu).
     */
    private boolean mShouldPauseBeShown = false;
    private int mPauseShowTimes = 0;
    private boolean mShouldRecommBeShown = false;
    private boolean mShouldStopBeShown = false;
    /**
     * Set by PreLoadWebViewClient once the preloaded page signals readiness; the pause and
     * completion triggers require it.
     */
    boolean mIsPreLoadFinished = false;
    /**
     * 0 means no dialog, 1 pause, 2 menu recommendation, 3 completion.
     */
    private int mCurrentOpstatus = 0;
    /**
     * Becomes true once the dialog's web view requests any URL; menu statistics on clicks count
     * only after that.
     */
    private boolean mHasLoaded = false;

    public H5VideoProductOperationController(Context context, H5VideoMediaController controller) {

        super(context, controller);
    }

    /**
     * Dismisses any dialog when play is pressed, which also resumes play or shows the panel in
     * fullscreen.
     */
    void onPlayClicked() {
    	cancel();
    }
    
     /**
      * Shows the pause dialog only for non-local video, when the server enabled it, preload
      * finished and the cap is not reached. With nShowTimes 2, the first two pauses qualify and
      * the third does not. The dialog itself appears later, when the page reports readiness.
      */
     void onPauseClicked(String weburl, String videoUrl) {
        LogUtils.d(TAG, "onPausedAction ");
        if (!mMediaController.isLocalVideo() && mShouldPauseBeShown && mPauseShowedCnt < mPauseShowTimes && mIsPreLoadFinished) {
            showProductOpDialog(weburl, videoUrl, ACTION_PAUSE);
            mPauseShowedCnt++;
            mCurrentOpstatus = 1;
        }
    }

     /**
      * The menu trigger does not wait for preload. It needs the server flag, a non-live, non-local
      * video and network access, otherwise a toast is shown.
      */
     void onRecommClicked(String weburl, String videoUrl) {
        LogUtils.d(TAG, "onRecommAction ");
        if (!mMediaController.isLiveStreaming() && !mMediaController.isLocalVideo() && mShouldRecommBeShown) {

            if(!Apn.isNetworkAvailable()){
                mMediaController.makeText(TESResources.getString("video_no_recomm_becauseof_no_network"));
            } else {
                // Pauses playback and remembers to resume it when the dialog is closed in
                // fullscreen.
                if (mMediaController.isPlaying()) {
                    ((H5VideoMediaController)mMediaController).dispatchPause(true);
                    mIsResumePlay = true;
                }
                mMediaController.hidePanel();
            	// Removes any earlier dialog first, because showProductOpDialog returns without
            	// doing anything while a dialog is showing.
            	cancel();
                showProductOpDialog(weburl, videoUrl, ACTION_RECOMM);
                mCurrentOpstatus = 2;
                // The statistics key differs between SDK mode and the other mode.
                if(((H5VideoMediaController)mMediaController).isSdkMode())
                	QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ABNP4");
        		else 
        			QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ABHP4");
            }
        }
    }

     /**
      * Completion uses the same gates as pause, minus the cap. The dialog is queued 500 ms later
      * as MSG_SHOW_DIALOG, with both URLs carried in a Bundle.
      */
     void onCompletion(String weburl, String videoUrl) {
        LogUtils.d(TAG, "onStopAction ");
        if (!mMediaController.isLiveStreaming() 
        		&& !mMediaController.isLocalVideo() 
        		&& mShouldStopBeShown 
        		&& mIsPreLoadFinished) {
        	Message msg = mHandler.obtainMessage(MSG_SHOW_DIALOG);
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_VIDEOURL, videoUrl);
            bundle.putString(BUNDLE_WEBURL, weburl);
            msg.obj = bundle;
            mHandler.sendMessageDelayed(msg, 500);
            
        }
    }

    /**
     * Non-null while a fetch thread is running, so repeated calls start at most one; the handler
     * sets it back to null.
     */
    Thread mGetGuidThread = null;
    /**
     * Returns true only when both values are already known. Otherwise it starts the fetch, if none
     * is running, and returns false, and the handler carries on from MSG_GET_BASE_INFO.
     */
    private boolean requestGuid() {
        if (TextUtils.isEmpty(mGUID) || TextUtils.isEmpty(mQua)) {
            if (mGetGuidThread == null) {
                mGetGuidThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // These calls block, so they run on this worker thread rather than the
                        // main thread.
                        String guid = QBServiceProxy.getInstance(mContext).getGuidSynchronize();
                        String qua = QBServiceProxy.getInstance(mContext).getQuaSynchronize();
                        Bundle b = new Bundle();
                        b.putString(BUNDLE_GUID, guid);
                        b.putString(BUNDLE_QUA, qua);
                        // Results go through the main-looper handler so the fields are written on
                        // the UI thread.
                        Message m = mHandler.obtainMessage();
                        m.what = MSG_GET_BASE_INFO;
                        m.obj = b;
                        m.sendToTarget();
                    }
                }, "VideoGetBaseInfo");
                mGetGuidThread.start();
            }
        } else {
            
            return true;
        }
        return false;
    }

    /**
     * Builds the dialog for one trigger. It stops early if a dialog is already showing, if the
     * passed video URL differs from the one now playing (for example a queued completion message
     * from an earlier video), or if there is no web view proxy.
     */
    private void showProductOpDialog(String weburl, String videoUrl, String type) {
    	if(mDialog != null && mDialog.isShowing())
    		return;
        LogUtils.d(TAG, "showProductOpDialog passed video url " + videoUrl + " cur video url " + mMediaController.getVideoUrl());
        // An empty video URL skips the match check.
        if(!TextUtils.isEmpty(videoUrl) && !videoUrl.equals(mMediaController.getVideoUrl())) {
            LogUtils.d(TAG, "showProductOpDialog video url not same");

            return;
        }
        
        IVideoWebViewProxy proxy = ((H5VideoMediaController)mMediaController).getVideoWebViewProxy();
        if (proxy != null) {
            // Registers this controller for page callbacks, so shouldOverrideUrlLoading and the
            // loading and error handlers below apply to the dialog page.
            proxy.setVideoWebViewClient(this);
            // Only a page that comes over https gets the native bridge; a cleartext page can be
            // replaced on its way.
            if (mRecommUrlHost.startsWith("https://"))
                proxy.addJavascriptInterface(new VideoProductOperationObject((H5VideoMediaController)mMediaController,this), "mttadrvideo");
        } else {
            return;
        }
        // Built with showType "SHOW", in contrast to the preload request.
        String strParam = getReqUrl(type,weburl,false);

        mDialog = new VideoProductOperationDialog(mMediaController,this, mMediaController.getActivityContext(),proxy,type, strParam);
        mDialog.setItemClickListener(this);
        LogUtils.d(TAG, "load recomm url " + strParam);
        // Only the menu dialog is shown at once; pause and completion dialogs are shown by
        // shouldOverrideUrlLoading when the page reports readiness.
        if(type == ACTION_RECOMM)
        	mDialog.show();
    }

    /**
     * Puts player and client data into JSON, URL-encodes it as UTF-8 and appends it to
     * mRecommUrlHost. For example {"a":"b c"} becomes %7B%22a%22%3A%22b+c%22%7D. Any failure
     * yields DEFAULT_URL with no parameters.
     */
    private String getReqUrl(String type, String webUrl, boolean isPreload) {
        JSONObject jParam = new JSONObject();
        String strParam;
        try {
            strParam = URL_HOST;
            jParam.put("qua", mQua);
            jParam.put("guid", mGUID);
            jParam.put("webUrl", webUrl);
            jParam.put("packageName", getCurProcessName());
            jParam.put("type", type);
            // Current playback position, taken when the URL is built.
            jParam.put("time", mMediaController.getCurrentPosition());
            jParam.put("title", mMediaController.getVideoTitle());
            jParam.put("showType", isPreload ? "PRELOAD" : "SHOW");

        } catch (JSONException e) {
            strParam = ERROR_SYMBOL_URL;
            e.printStackTrace();
        }

        if (!strParam.equals(ERROR_SYMBOL_URL)) try {
            strParam = mRecommUrlHost + URLEncoder.encode(jParam.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            strParam = ERROR_SYMBOL_URL;
            e.printStackTrace();
        }
        if (strParam.equals(ERROR_SYMBOL_URL)) strParam = DEFAULT_URL;
        return strParam;
    }

    /**
     * Only the menu dialog is visible while its page loads, so only status 2 shows the loading
     * container.
     */
    public void onPageStarted(String url, Bitmap favicon) {
        LogUtils.d(TAG, "onPageStarted url "  + url);

        if(mCurrentOpstatus == 2 && mDialog!= null)
        	mDialog.setLoadingContainerVisible(View.VISIBLE);
    }

    public void onPageFinished(String url) {
        LogUtils.d(TAG, "onPageFinished url "  + url);

        if(mCurrentOpstatus == 2 && mDialog!= null)
        	mDialog.setLoadingContainerVisible(View.GONE);
    }

    @Override
    public void request(Object bindData) {
    }

    private String getCurProcessName() {
        return IntentUtils.getCurProcessName(mContext);
    }

    /**
     * Tears down the preload, the dialog, the per-video flags and queued messages. mGUID and mQua
     * are kept, so the next video's requestGuid can return true at once.
     */
    @Override
    public void destory() {
        destroyPreload();
        destroyDialog();
        resetParams();
        removeAllMessage();
    }

    private void destroyPreload(){
        if (mPreloadProxy != null) {
	    	mPreloadProxy.destroy();
            mPreloadProxy = null;
	        }
    }
    
    /**
     * In fullscreen, resumes playback if the open dialog is a menu dialog that paused it, and
     * otherwise shows the panel. mDialog is cleared and a queued completion dialog is dropped even
     * when nothing was showing.
     */
    public void destroyDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            if (mMediaController.isFullscreen()) {
                if (mIsResumePlay && ACTION_RECOMM.equalsIgnoreCase(mDialog.getCurrentType())) {
                    mMediaController.dispatchPlay();
                } else {
                    mMediaController.showPanel();
                }
                
            }
            mIsResumePlay = false;
            mDialog.dismiss();
        }
        mDialog = null;
        mHandler.removeMessages(MSG_SHOW_DIALOG);
    }

    /**
     * Puts every per-video field back to its starting value so onVideoStartShowing and the server
     * flags apply afresh.
     */
    private void resetParams() {
        mPauseShowedCnt = 0;
        mRecommUrlHost = URL_HOST;
        mIsFirstStartShowing = false;
        mIsResumePlay = false;
        mHasLoaded = false;

        mShouldPauseBeShown = false;
        mPauseShowTimes = 0;
        mShouldRecommBeShown = false;
        mShouldStopBeShown = false;
        mIsPreLoadFinished = false;
        mCurrentOpstatus = 0;
    }

    /**
     * Drops every queued message, so no late fetch result, dialog or preload acts after teardown.
     */
    private void removeAllMessage() {
        mHandler.removeMessages(MSG_GET_BASE_INFO);
        mHandler.removeMessages(MSG_SHOW_DIALOG);
        mHandler.removeMessages(MSG_PRELOAD);
    }

    public void doExitFullScreen() {
        destroyDialog();
    }

    
    /**
     * Bound to the main looper, so shared fields are only changed on the UI thread by these
     * messages.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_BASE_INFO:
                    if (msg.obj != null) {
                        Bundle b = (Bundle) msg.obj;
                        // Clears the thread reference so a later requestGuid can fetch again if a
                        // value came back empty.
                        mGetGuidThread = null;
                        mGUID = b.getString(BUNDLE_GUID);
                        mQua = b.getString(BUNDLE_QUA);
                        LogUtils.d(TAG, "msg_get_qua " + mGUID + " " + mQua);

                        // Sends the request only if the video has already started showing;
                        // otherwise onVideoStartShowing will do it.
                        if (mIsFirstStartShowing) startGetCmd();

                    }
                    break;
                case MSG_SHOW_DIALOG:
                    Bundle b = (Bundle) msg.obj;
                    String webUrl = b.getString(BUNDLE_WEBURL);
                    String videoUrl = b.getString(BUNDLE_VIDEOURL);
                    showProductOpDialog(webUrl, videoUrl, ACTION_STOP);
                    // The status is set here, but the pause or completion dialog appears only when
                    // the page reports ready.
                    mCurrentOpstatus = 3;
                    mMediaController.hidePanel();
                    break;
                case MSG_PRELOAD:
                    startPreload();
                    break;
            }
        }
    };

    /**
     * Acts once per video until resetParams. Local videos never request recommendations, and when
     * the GUID is not ready the handler sends the request later.
     */
    public void onVideoStartShowing() {
        if (!mIsFirstStartShowing) {
            mIsFirstStartShowing = true;
            if (!mMediaController.isLocalVideo() && requestGuid()) {
                startGetCmd();
            }
        }
    }

    private void startGetCmd() {
        sendVideoRecommReq();
    }
     /**
      * Skips the work when the server enabled no trigger. At most one preload runs per video,
      * until destroyPreload or resetParams.
      */
     private void startPreload() {
        if (!mShouldPauseBeShown && !mShouldRecommBeShown && !mShouldStopBeShown) {
            LogUtils.d(TAG, "preloadIsNotNeed");
            return;
        }
         if (mPreloadProxy == null && !mIsPreLoadFinished) {
             LogUtils.d(TAG, "startPreload " + mQua + " " + mGUID);
             IVideoWebViewProxy proxy = ((H5VideoMediaController)mMediaController).getVideoWebViewProxy();
             mPreloadProxy = proxy;
             if (proxy != null) {
                // A separate client, so readiness of the preload only sets mIsPreLoadFinished and
                // does not show a dialog.
                proxy.setVideoWebViewClient(new PreLoadWebViewClient(this));
                // The preload uses the pause action with showType "PRELOAD" and the media
                // controller's current page URL.
                String strParam = getReqUrl(ACTION_PAUSE, mMediaController.getWebUrl(),true);
                 proxy.loadUrl(strParam);
            }
        } else  {
             LogUtils.d(TAG, "preloadIsStartOrFinish" + mIsPreLoadFinished);
        }
    }

    /**
     * Watches the hidden preload page for the readiness URL and reports load failures.
     */
    private class PreLoadWebViewClient implements IVideoWebViewClient {
        private H5VideoProductOperationController mController;

        public PreLoadWebViewClient(H5VideoProductOperationController controller) {
            mController = controller;
        }

        @Override
        public void onPageStarted(String url, Bitmap favicon) {
            LogUtils.d(TAG, "pre onPageStarted url "  + url);
        }

        @Override
        public void onPageFinished(String url) {
            LogUtils.d(TAG, "pre onPageFinished url "  + url);

        }

        @Override
        public boolean shouldOverrideUrlLoading(final IVideoWebViewProxy webviewProxy, String url) {
            LogUtils.d(TAG, "pre shouldOverrideUrlLoading url "  + url);
            if (isVideoScheme(url)) {
                LogUtils.d(TAG, "pre shouldOverrideUrlLoading url 2 "  + url);



                // Destroys the preload view 500 ms later, rather than inside this callback.
                // Returning true keeps the web view from navigating to the custom scheme.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webviewProxy.destroy();
                        mPreloadProxy = null;
                    }
                }, 500);
                mController.mIsPreLoadFinished = true;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Only a debug event is sent. mIsPreLoadFinished stays false, so pause and completion
         * dialogs stay off for this video.
         */
        @Override
        public void onReceivedError(int errorCode, String description, String failingUrl) {
            try {
                java.util.HashMap<String, String> mParams = new java.util.HashMap<String, String>();
                mParams.put("preload", "errorCode:" + errorCode +
                        " description:" + description +
                        " url:" + failingUrl);
                QBServiceProxy.getInstance(mContext).statDebugEvent("H5VideoProductOperationFail", mParams);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends video duration, id, title, page URL and process name. The answer comes back through
     * onWUPTaskSuccess or onWUPTaskFail on this controller.
     */
    private void sendVideoRecommReq() {


        PlayerRecomDataReq req = new PlayerRecomDataReq();
        req.lTotalTime = mMediaController.getDuration();
        req.lVideoId = ((H5VideoMediaController)mMediaController).getVideoId();
        req.sTitle = mMediaController.getVideoTitle();
        req.sWebUrl = mMediaController.getWebUrl();
        req.sPackageName = getCurProcessName();
        VideoWUPRequest request = new VideoWUPRequest("videorecom", "getPlayerRecomData");
        request.setRequestCallBack(this);
        request.setType(REQ_RECOMM_TYPE);
        request.put("req", req);
        VideoWupTaskProxy.send(request);
    }

    @Override
    public void cancel() {
    	destroyDialog();
	}
    
    /**
     * Handles URL requests from the dialog page. With no dialog it returns false. The readiness
     * URL shows a pending pause or completion dialog and records statistics, and returns true so
     * the web view does not navigate to it.
     */
    public boolean shouldOverrideUrlLoading(final IVideoWebViewProxy view, String url) {
    	if (mDialog == null) {
            LogUtils.d(TAG, "shouldOverrideUrlLoading butDialogIsDissmiss"  + url);
            return false;
        }

        LogUtils.d(TAG, "out shouldOverrideUrlLoading url "  + url);
        LogUtils.d(TAG, "webview w "  + view.getView().getWidth() + " h " + view.getView().getHeight());

        // Any request counts as loaded, readiness URL or not.
        mHasLoaded = true;
        if (isVideoScheme(url)) {
            if(mCurrentOpstatus == 1 || mCurrentOpstatus == 3){
                mDialog.show();
                if(mCurrentOpstatus == 1){
                	if(((H5VideoMediaController)mMediaController).isSdkMode())
                	QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ABNP1");
            		else 
            			QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ABHP1");
                }	
          
                else if(mCurrentOpstatus == 3){
                	if(((H5VideoMediaController)mMediaController).isSdkMode())
                	QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ABNP7");
            		else 
            			QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ABHP7");
                }
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean isVideoScheme(String url) {
        if ("mttvideo://".equals(UrlUtils.getSchema(url)) &&
                "video".equals(UrlUtils.getHost(url)) &&
                "precoReady".equals(UrlUtils.getPath(url))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the dialog's error view unless the failing URL is the readiness URL. The statistics
     * are recorded either way.
     */
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        LogUtils.d(TAG, "onReceivedError url "  + failingUrl);
        if(mDialog != null && !isVideoScheme(failingUrl)){
        	mDialog.setLoadingContainerVisible(View.GONE);
        	mDialog.setErrorContainerVisible(View.VISIBLE);
        	
        }
        	
        QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ZZNV2");
       try{
        java.util.HashMap<String, String> mParams = new java.util.HashMap<String, String>();
        mParams.put("show", "errorCode:" + errorCode +
             " description:" + description +
             " url:" + failingUrl);
        QBServiceProxy.getInstance(mContext).statDebugEvent("H5VideoProductOperationFail", mParams);
      }catch(Throwable e){
       	e.printStackTrace();
      }
    }

    /**
     * Reports whether the menu trigger would be accepted, using the same conditions as
     * onRecommClicked apart from network.
     */
    public boolean can() {
        return mShouldRecommBeShown && !mMediaController.isLiveStreaming() && !mMediaController.isLocalVideo();
    }

    /**
     * Modes 103 and 101 close any dialog.
     */
    public void onScreenChange(int mode) {
       if (mode == 103
               || mode == 101) {
           destroyDialog();
       }
    }

    public IBinder asBinder() {
        return null;
    }

    /**
     * A failed request leaves every trigger flag false, so no dialog is shown for this video.
     */
    @Override
    public void onWUPTaskFail(WUPRequestBase req) throws RemoteException {

    }

    /**
     * Accepts a response only when the return code is absent or 0 and the request carries
     * REQ_RECOMM_TYPE. For example, entries {ePlayerType 0, nShowTimes 2} and {ePlayerType 2}
     * allow two pause dialogs and the menu dialog but no completion dialog. A later type 0 entry
     * overwrites the count.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase rsp) throws RemoteException {

        if (req != null && rsp != null &&  (rsp.getReturnCode() == null || rsp.getReturnCode().intValue() == 0) && req.getType() == REQ_RECOMM_TYPE) {

            Object rspObj = rsp.get("rsp");
            PlayerRecommDataRsp recommRsp = null;
            if (rspObj != null && rspObj instanceof PlayerRecommDataRsp) {
                recommRsp = (PlayerRecommDataRsp) rspObj;
            }
            if (recommRsp != null) {
                LogUtils.d(TAG, "onRecommedReceive");

                ArrayList<PlayerRecomData> recommData = recommRsp.vPlayerRecomData;
                if (!TextUtils.isEmpty(recommRsp.sVideoRecomUrl)) {
                    mRecommUrlHost = recommRsp.sVideoRecomUrl;
                }
                if (recommData != null) {
                    for (PlayerRecomData data : recommData) {
                        if (data != null) {
                            switch (data.ePlayerType) {
                                case 0:
                                    mShouldPauseBeShown = true;
                                    mPauseShowTimes = data.nShowTimes;
                                    LogUtils.d(TAG, "PlayerType._PLAYER_PAUSE" + data.nShowTimes);
                                    break;
                                case 1:
                                    mShouldStopBeShown = true;
                                    LogUtils.d(TAG, "PlayerType._PLAYER_STOP" + data.nShowTimes);
                                    break;
                                case 2:
                                    mShouldRecommBeShown = true;
                                    LogUtils.d(TAG, "PlayerType._PLAYER_RECOMM" + data.nShowTimes);
                                    break;
                            }
                        }
                    }
                }
                // Removing first keeps at most one preload message queued when responses repeat.
                mHandler.removeMessages(MSG_PRELOAD);
                mHandler.sendEmptyMessage(MSG_PRELOAD);
            }
        }
    }

    /**
     * In SDK mode it opens the page with a VIEW intent when the checked package is installed, and
     * otherwise reloads it in the current web view. In the other mode the video host opens it.
     * Playback then exits and this controller tears down.
     */
    private void openZhuanqu(){
    	if(((H5VideoMediaController)mMediaController).isSdkMode()){
    		if (PackageUtils.getInstalledPKGInfo("com.tencent.mtt", mContext, PackageManager.GET_META_DATA) == null  || mContext == null) {
    			((H5VideoMediaController)mMediaController).reloadUrlInCurWebView(ZHUANQU_URL);
            	
           	}else{
           		Uri uri = Uri.parse(ZHUANQU_URL);
            	Intent i = new Intent("com.tencent.QQBrowser.action.VIEW", uri);
            	mContext.startActivity(i);
           	}
    	}else{
    		VideoManager.getInstance().getVideoHost().openUrl(ZHUANQU_URL, false);
    	}
    	mMediaController.doExitPlay(false);
    	destory();
    }
    
	/**
	 * Records an item click under a key chosen by mode and status. The menu status counts only
	 * after its page has loaded.
	 */
	public void onClickOP() {
		if(((H5VideoMediaController)mMediaController).isSdkMode()){
			if(mCurrentOpstatus == 2 && mHasLoaded)
				QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ABNP5");
			else if(mCurrentOpstatus == 1)
				QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ABNP3");
			else if(mCurrentOpstatus == 3)
				QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ABNP9");
		}else{
			if(mCurrentOpstatus == 2 && mHasLoaded)
				QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ABHP5");
			else if(mCurrentOpstatus == 1)
				QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ABHP3");
			else if(mCurrentOpstatus == 3)
				QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ABHP9");
		}
	}

    Context getContext() {
        return mContext;
    }
    
	public void onReset() {
		LogUtils.d(TAG, "onReset");
		destory();
	}
	
	/**
	 * A view with id 12 closes the dialog and records that by mode and status. Id 11 opens
	 * ZHUANQU_URL and exits playback.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == 12) {
			cancel();
			if(((H5VideoMediaController)mMediaController).isSdkMode()){
				if(mCurrentOpstatus == 2 && mHasLoaded)
					QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ABNP6");
				else if(mCurrentOpstatus == 1)
					QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ABNP2");
				else if(mCurrentOpstatus == 3)
					QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ABNP8");
			}
			else {
				if(mCurrentOpstatus == 2 && mHasLoaded)
					QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ABHP6");
				else if(mCurrentOpstatus == 1)
					QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ABHP2");
				else if(mCurrentOpstatus == 3)
					QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ABHP8");
			}
		}
		else if (v.getId() == 11) {
			openZhuanqu();
		}

	}

}
