/*
 * Holds decode-type preferences and answers whether a decode type can be used, based on CPU
 * support and the remote setting.
 */
package com.tencent.mtt.video.internal.media;

import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.common.plugin.QBZipPluginSessionManager.DecodeType;

public class DecodeTypeSelector
{	
	private QBZipPluginSessionManager.DecodeType remoteDecodeType = QBZipPluginSessionManager.DecodeType.UNKNOW;
	private QBZipPluginSessionManager.DecodeType forceDecodeType = QBZipPluginSessionManager.DecodeType.UNKNOW;
	
	public DecodeTypeSelector(int model) {
	}
	
	public void setRemoteDecodeType(DecodeType decodeType)
	{
		remoteDecodeType = decodeType;		
	}
	
	public void forceDecodeType(DecodeType decodeType)
	{
		forceDecodeType = decodeType;		
	}
	
	/**
	 * On a supported CPU, SOFTWARE is always allowed and HARDWARE only when setRemoteDecodeType
	 * last stored HARDWARE. Any other type, or an unsupported CPU, gives false.
	 */
	public boolean support(DecodeType decodeType)
	{
		boolean ret = false; 
		if(MediaPlayerSelector.isWonderPlayerSupportCPU() == false)
			return ret;		

		if (decodeType == QBZipPluginSessionManager.DecodeType.SOFTWARE)
		{
			ret = true;
		}		
		else if (decodeType == QBZipPluginSessionManager.DecodeType.HARDWARE)
		{
			if (remoteDecodeType == QBZipPluginSessionManager.DecodeType.HARDWARE)
				ret = true;
		}
		
		return ret;
	}
}
