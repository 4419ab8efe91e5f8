package MTT;

/**
 * The friend who sent a barrage: tag 0 nickname, tag 1 avatar URL, both required.
 */
public final class BarrageFriendInfo extends com.tencent.mtt.video.export.taf.jce.JceStruct
{
	public String sNickName =  "";

	public String sAvatarUrl =  "";

	public BarrageFriendInfo()
	{
	}


	public void writeTo(com.tencent.mtt.video.export.taf.jce.JceOutputStream _os)
	{
		_os.write(sNickName, 0);
		_os.write(sAvatarUrl, 1);
	}

	public void readFrom(com.tencent.mtt.video.export.taf.jce.JceInputStream _is)
	{
		sNickName = _is.readString(0, true);
		sAvatarUrl = _is.readString(1, true);
	}
}
