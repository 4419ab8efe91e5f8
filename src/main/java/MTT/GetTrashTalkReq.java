/*
 * Carries a request that names a user and a web URL, serialized under tags 0 and 1. readFrom
 * creates the shared BarrageUserBase template on first use and reads the user struct through it
 * before reading the URL string.
 */
package MTT;

public final class GetTrashTalkReq extends com.tencent.mtt.video.export.taf.jce.JceStruct
{

	static BarrageUserBase cache_stUb;

	public BarrageUserBase stUb =  null;

	public String sWebUrl =  "";

	public GetTrashTalkReq()
	{
	}


	public void writeTo(com.tencent.mtt.video.export.taf.jce.JceOutputStream _os)
	{
		_os.write(stUb, 0);
		_os.write(sWebUrl, 1);
	}

	public void readFrom(com.tencent.mtt.video.export.taf.jce.JceInputStream _is)
	{
		if (null == cache_stUb)
		{
			cache_stUb = new BarrageUserBase();
		}
		stUb = (BarrageUserBase) _is.read(cache_stUb, 0, true);
		sWebUrl = _is.readString(1, true);
	}
}
