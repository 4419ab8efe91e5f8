/*
 * Builds the request that fetches barrage for a page: a user base, QBID bytes, a token, a web URL,
 * two time values and a flag, written under tags 0 to 6. readFrom reads each tag as required in
 * the same order, reusing static templates for the nested struct and the byte array.
 */
package MTT;

public final class GetBarrageReq extends com.tencent.mtt.video.export.taf.jce.JceStruct
{

	static BarrageUserBase cache_stUb;

	public BarrageUserBase stUb =  null;

	static byte[] cache_sQBID;

	public byte[] sQBID =  null;

	public String sToken =  "";

	public String sWebUrl =  "";

	public int iShowTime =  0;

	public int iPlayTime =  0;

	public int iFlag =  0;

	public GetBarrageReq()
	{
	}


	public void writeTo(com.tencent.mtt.video.export.taf.jce.JceOutputStream _os)
	{
		_os.write(stUb, 0);
		_os.write(sQBID, 1);
		_os.write(sToken, 2);
		_os.write(sWebUrl, 3);
		_os.write(iShowTime, 4);
		_os.write(iPlayTime, 5);
		_os.write(iFlag, 6);
	}

	public void readFrom(com.tencent.mtt.video.export.taf.jce.JceInputStream _is)
	{
		if (null == cache_stUb)
		{
			cache_stUb = new BarrageUserBase();
		}
		stUb = (BarrageUserBase) _is.read(cache_stUb, 0, true);
		// A one-byte array is kept only as the template that marks tag 1 as bytes. The decoded
		// array replaces it in sQBID.
		if (null == cache_sQBID)
		{
			cache_sQBID = new byte []{0};
		}
		sQBID = _is.read(cache_sQBID, 1, true);
		sToken = _is.readString(2, true);
		sWebUrl = _is.readString(3, true);
		iShowTime = _is.read(iShowTime, 4, true);
		iPlayTime = _is.read(iPlayTime, 5, true);
		iFlag = _is.read(iFlag, 6, true);
	}
}
