/*
 * Sends video WUP requests through the shared service proxy and puts a local callback between the
 * service and the caller's own callback. send swaps in a fresh VideoWupCallBack, records the
 * caller's callback in a static map keyed by that wrapper, then encodes and sends. When the
 * service reports a result, the wrapper turns the base request and response into the video types,
 * decodes the response, forwards it to the recorded callback and removes the map entry. Every map
 * access is synchronized on the map itself.
 */
package com.tencent.mtt.video.internal.wup;

import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.util.HashMap;

public class VideoWupTaskProxy {

    public static boolean send(VideoWUPRequest request)
    {
        // A new wrapper on each call gives every send its own map key.
        VideoWupCallBack videoCallback=new VideoWupCallBack();
        synchronized (mCallBackMap) {
            // With no caller callback nothing is recorded, and the wrapper later finds null and
            // forwards nothing.
            if (request.getRequestCallBack() != null) mCallBackMap.put(videoCallback, request.getRequestCallBack());
        }
        request.setRequestCallBack(videoCallback);
        // Encoding runs after the callback swap. If it fails, it returns without setting post
        // data, and send below still goes ahead.
        request.encode();
  
        
        boolean res=QBServiceProxy.getInstance(VideoManager.getInstance().getApplicationContext()).send(request);
        // A refused send removes its entry at once, because no callback will arrive to remove it.
        if(res==false)
        {
            synchronized (mCallBackMap) {
                mCallBackMap.remove(videoCallback);
            }
        }
        return res;
    }

    /**
     * Maps each wrapper to the caller's original callback. VideoWupCallBack does not override
     * equals or hashCode, so lookups match the exact wrapper instance.
     */
    private static HashMap<IWUPRequestCallBack,IWUPRequestCallBack> mCallBackMap=new HashMap<IWUPRequestCallBack,IWUPRequestCallBack>();
    
    protected static class VideoWupCallBack implements IWUPRequestCallBack
    {

        public IBinder asBinder() 
        {
            return null;
        }

        
        public void onWUPTaskFail(WUPRequestBase request)throws RemoteException {
            if (request != null) {
                VideoWUPRequest videoRequst = new VideoWUPRequest(request);
                IWUPRequestCallBack mCallback=null;
                synchronized (VideoWupTaskProxy.mCallBackMap) {
                    mCallback = VideoWupTaskProxy.mCallBackMap.get(this);
                }
                // The entry is removed only after the callback returns normally.
                if(mCallback!=null)
                {
                    mCallback.onWUPTaskFail(videoRequst);
                    synchronized (VideoWupTaskProxy.mCallBackMap) {
                        VideoWupTaskProxy.mCallBackMap.remove(this);
                    }
                }
            }
        }

        
        public void onWUPTaskSuccess(WUPRequestBase request,WUPResponseBase reponse) throws RemoteException {
            VideoWUPRequest videoRequest= new VideoWUPRequest(request);
            VideoWUPResponse videoResponse = new VideoWUPResponse(reponse);
            // Decoding happens before the lookup, so the caller receives a parsed packet. It runs
            // even when no caller callback is recorded.
            videoResponse.decode();
            IWUPRequestCallBack mCallback=null;
            synchronized (VideoWupTaskProxy.mCallBackMap) {
                mCallback = VideoWupTaskProxy.mCallBackMap.get(this);
            }
            if(mCallback!=null)
            {
                mCallback.onWUPTaskSuccess(videoRequest, videoResponse);
                synchronized (VideoWupTaskProxy.mCallBackMap) {
                    VideoWupTaskProxy.mCallBackMap.remove(this);
                }
            }
        }
    }
    
}
