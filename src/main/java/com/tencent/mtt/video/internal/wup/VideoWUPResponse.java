/*
 * Wraps a WUP response so that its payload can be read as a UniPacket. It is built either around a
 * packet directly or by copying a WUPResponseBase. A copied response holds only raw bytes until
 * decode turns them into a packet. Before that, getResponseData returns null. getFuncName,
 * getServantName, getRequestId and getPacketSize read the packet with no null check, so a packet
 * must already be set.
 */
package com.tencent.mtt.video.internal.wup;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.video.internal.wup.taf.wup.UniPacket;

public class VideoWUPResponse extends WUPResponseBase
{

    /**
     * Copies status fields and the raw bytes; the packet stays null until decode runs.
     */
    public VideoWUPResponse(WUPResponseBase response) {
        mReturnCode = response.getReturnCode();
        mContextFeature = response.getContextFeature();
        mFlow = response.getFlow();
        mApn = response.getApn();
        mIsNeedStatFow = response.getNeedStatFlow();
        mOrglResponseData = response.getOrglResponseData();
        mEncodeName = response.getEncodeName();
    }
    public VideoWUPResponse(UniPacket packet) {
        mResPacket = packet;
    }
    
    /**
     * A loader given here changes how getResponseData reads values.
     */
    public VideoWUPResponse(UniPacket packet,ClassLoader loader) {
        mResPacket = packet;
        mClassLoader = loader;
    }

    public void setUniPacket(UniPacket packet){
        mResPacket = packet;
    }
    
    private UniPacket mResPacket = null;

    /**
     * 取数据
     */
    @Override
    public Object get(String key) {
        return getResponseData(key);
    }

    /**
     * Returns null both when no packet is set and when reading throws. The error is only printed,
     * so callers cannot tell the two cases apart.
     */
    public Object getResponseData(String key){
        Object result = null;
        if(mResPacket == null)
            return result;
        try {
            //如果给pack设置了classloader，则我们用classloader的
            if (mClassLoader != null){
                result = mResPacket.get(key, false, mClassLoader);
            } else {
                result = mResPacket.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }catch(OutOfMemoryError e){
            e.printStackTrace();
        }
        return result;
    }
    
    public String getFuncName(){
        return mResPacket.getFuncName();
    }
    
    public String getServantName(){
        return mResPacket.getServantName();
    }
    
    public int getRequestId(){
        return mResPacket.getRequestId();
    }
    
    public int getPacketSize(){
        return mResPacket.getPacketSize();
    }

    
    /**
     * 解码
     */
    public void decode()
    {
        // Raw data of four bytes or fewer, or a missing encoding name, ends decoding and leaves
        // the packet unchanged.
        if(mOrglResponseData==null || mOrglResponseData.length <=4 || mEncodeName == null)
        {
            LogUtils.d("WUPResponse", "rspData == null || mEncodeName == null");
            return;
        }
              
        try
        {
            // The field is set only after decoding succeeds, so after a thrown error it keeps
            // its previous value.
            UniPacket packet = new UniPacket();
            packet.setEncodeName(mEncodeName);
            packet.decode(mOrglResponseData);
            mResPacket = packet;
            LogUtils.d("WUPResponse", "UniPacket:"+mResPacket.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }catch(OutOfMemoryError e){
            e.printStackTrace();
        }
    }
}
