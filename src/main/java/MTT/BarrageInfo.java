/*
 * Wraps one BarrageData with its friend flag and optional friend info as a Jce struct; readFrom
 * reads tags 0 to 2 in the order writeTo writes them.
 */
package MTT;

public final class BarrageInfo extends com.tencent.mtt.video.export.taf.jce.JceStruct
{

	/**
	 * Static templates, made once on the first readFrom and shared by all instances, tell read
	 * which struct to decode.
	 */
	static BarrageData cache_stBarrageData;

	public BarrageData stBarrageData =  null;

	public boolean isFriend =  false;

	static BarrageFriendInfo cache_stFriendInfo;

	public BarrageFriendInfo stFriendInfo =  null;

	public BarrageInfo()
	{
	}


	/**
	 * Tags 0 to 2: the barrage, whether a friend sent it, and that friend, which is optional.
	 */
	public void writeTo(com.tencent.mtt.video.export.taf.jce.JceOutputStream _os)
	{
		_os.write(stBarrageData, 0);
		_os.write(isFriend, 1);
		// Without a friend, tag 2 is absent, matching the optional read of tag 2.
		if (null != stFriendInfo)
		{
			_os.write(stFriendInfo, 2);
		}
	}

	public void readFrom(com.tencent.mtt.video.export.taf.jce.JceInputStream _is)
	{
		if (null == cache_stBarrageData)
		{
			cache_stBarrageData = new BarrageData();
		}
		stBarrageData = (BarrageData) _is.read(cache_stBarrageData, 0, true);
		isFriend = _is.read(isFriend, 1, true);
		if (null == cache_stFriendInfo)
		{
			cache_stFriendInfo = new BarrageFriendInfo();
		}
		stFriendInfo = (BarrageFriendInfo) _is.read(cache_stFriendInfo, 2, false);
	}
}
