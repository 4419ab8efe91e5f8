/*
 * Chooses a player type and builds the matching IMediaPlayer. getPlayerType returns a type set by
 * forcePlayerType if there is one, otherwise it decides by CPU support. createPlayer turns a type
 * into an instance.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;

import com.solletia.player.core.player.NativePlayerWrapper;
import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer.PlayerType;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer.VideoType;

public class MediaPlayerSelector
{
	private PlayerType forcePlayerType = PlayerType.UNKNOW;
	private VideoType videoType;

	/**
	 * With no forced type, an unsupported CPU yields SYSTEM_PLAYER and a supported one yields
	 * WONDER_PLAYER, because getPlayerTypeByVideoType returns that for every video type. A forced
	 * type is returned as is, without a support check.
	 */
	public PlayerType getPlayerType() 
	{
		PlayerType type = forcePlayerType;
		if(type == PlayerType.UNKNOW)
		{
			if(support(PlayerType.WONDER_PLAYER) == false)
			{
				type = PlayerType.SYSTEM_PLAYER;
			}
			else
			{
				type = getPlayerTypeByVideoType(videoType);
			}
		}
		
		return type;
	}		
	
	/**
	 * SYSTEM_PLAYER is always supported and WONDER_PLAYER only on a CPU that CpuInfoUtils accepts;
	 * every other type is unsupported.
	 */
	public boolean support(PlayerType playerType)
	{
		boolean ret = false;
		if(playerType == PlayerType.WONDER_PLAYER)
		{
			ret = isWonderPlayerSupportCPU();
		}
		else if(playerType == PlayerType.SYSTEM_PLAYER)
		{
			ret = true;
		}
		
		return ret;
	}
	
	static private PlayerType getPlayerTypeByVideoType(VideoType videoType)
	{
		PlayerType ret = PlayerType.WONDER_PLAYER;
		
		return ret;
	}
	
	public void setVideoType(VideoType videoType)
	{
		this.videoType = videoType;
	}
		
	public void forcePlayerType(PlayerType playerType)
	{
		forcePlayerType = playerType;
	}
	
	public static boolean isWonderPlayerSupportCPU()
	{
		return CpuInfoUtils.isSupportedCPU();
	}
	
	/**
	 * SYSTEM_PLAYER and WONDER_PLAYER both build a MediaPlayerImpl that receives the type, and
	 * QVOD_PLAYER returns the shared NativePlayerWrapper instance. Any other type, or a
	 * RuntimeException during construction, gives null, so callers must check the result.
	 */
	public static IMediaPlayer createPlayer(Context ctx, QBZipPluginSessionManager.DecodeType decodeType, PlayerType playerType, int mode, int style, String html5Url,Object object) {
        IMediaPlayer player = null;
        try
        {
            if(playerType == PlayerType.SYSTEM_PLAYER)
            {
                player = new MediaPlayerImpl(ctx, decodeType, playerType,html5Url,object);
            }
            else if(playerType == PlayerType.WONDER_PLAYER)
            {
                player = new MediaPlayerImpl(ctx, decodeType, playerType,html5Url,object);
            }
            else if(playerType == PlayerType.QVOD_PLAYER)
            {
                player = NativePlayerWrapper.getInstance();
            }
        }
        catch(RuntimeException e)
        {
            e.printStackTrace();
            player = null;
        }

        return player;
    }
	
}
