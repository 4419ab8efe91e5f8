/*
 * Builds the requests sent through the WUP service proxy. encode packs the server name, function
 * name, request id and parameter name/value pairs into a UniPacket, then stores the encoded bytes
 * as post data. The copy constructor rebuilds any WUPRequestBase field by field, which lets the
 * proxy callbacks hand callers this type. Encoding errors go to onDecodeFail, which uploads the
 * error message to Beacon.
 */
package com.tencent.mtt.video.internal.wup;

import android.text.TextUtils;

import com.tencent.common.wup.QBServiceProxy;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.wup.taf.wup.UniPacket;

import java.util.HashMap;
import java.util.Iterator;

public class VideoWUPRequest extends WUPRequestBase{

    public VideoWUPRequest(String servername, String funcname){
        mServerName = servername;
        mFuncName = funcname;
    }
    /**
     * Copies every field through the source's getters, including its callback and class loader.
     */
    public VideoWUPRequest(WUPRequestBase request) {
        mServerName = request.getServerName();
        mFuncName = request.getFuncName();
        mRequestParamNames = request.getRequestParamNames();
        mRequestParams = request.getRequestParams();
        mType = request.getType();
        mRequestID = request.getRequstID();
        mBindObject = request.getBindObject();
        mNeedRetry = request.getNeedRetry();
        mIsFromService = request.getIsFromService();
        mNeedCloseConnection = request.getNeedCloseConnection();
        mNeedEncrypt = request.getNeedEncrypt();
        mUrl = request.getUrl();
        mNeedStatFlow = request.getNeedStatFlow();
        mIsPacketRequest = request.getIsPacketRequest();
        mPostData = request.getPostData();
        mPacketSize = request.getPackageSize();
        mIsBackgroudTask = request.getIsBackGroudTask();
        mEncodeName = request.getEncodeName();
        mNetworkStatus = request.getNetworkStatus();
        mFailedReason = request.getFailedReason();
        mRequestName = request.getRequestName();
        mHasReplied = request.getHasReplied();
        mRequestCallBack = request.getRequestCallBack();
        mClassLoader = request.getClassLoader();
    }
    
    /**
     * 编码
     */
    public void encode()
    {
        byte[] data;
        try{
            UniPacket uniPakcet = new UniPacket();
            uniPakcet.setEncodeName(mEncodeName);
            // Integer.MIN_VALUE marks an unset id, so in that case the packet keeps its own
            // default id.
            if(getRequstID() != Integer.MIN_VALUE)
                uniPakcet.setRequestId(mRequestID);
            uniPakcet.setFuncName(mFuncName);
            uniPakcet.setServantName(mServerName);
            
            // Names and values are paired by position, and the loop stops at the shorter list. For
            // example, three names with two values put only two pairs.
            if (null != mRequestParamNames && null != mRequestParams) {
                Iterator<String> names = mRequestParamNames.iterator();
                Iterator<Object> params = mRequestParams.iterator();
                while (names.hasNext() && params.hasNext()) {
                    uniPakcet.put(names.next(), params.next());
                }
            }
    
            data = uniPakcet.encode();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            onDecodeFail(e);
            // Returning here skips setPostData, so the request keeps whatever post data it had
            // before.
            return;
        }catch(OutOfMemoryError e){
            e.printStackTrace();
            onDecodeFail(e);
            return;
        }finally{
            if(mRequestParamNames!=null)
                mRequestParamNames.clear();
            
            if(mRequestParams!=null)
                mRequestParams.clear();
        }
        setPostData(data);
    }
    
    /**
     * Uploads only when there is a throwable with a non-empty message. The key joins the server
     * and function names with an underscore, for example "srv_func".
     */
    public void onDecodeFail(Throwable e)
    {
        if(e == null)
            return;
        String failStr = e.getMessage();
        if(TextUtils.isEmpty(failStr))
            return;
        
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put(mServerName + "_" + mFuncName, failStr);
        QBServiceProxy.getInstance(VideoManager.getInstance().getApplicationContext()).uploadToBeacon("VideoWupDecode", mParams);
    }
    
    @Deprecated
    @Override
    public void setBindObject(Object obj)
    {
        super.setBindObject(obj);
    }
    
    /**
     * Only forwards to the base class.
     */
    @Override
    public byte[] getPostDataFromWUPRequest(int len){
        return super.getPostDataFromWUPRequest(len);
    }
}
