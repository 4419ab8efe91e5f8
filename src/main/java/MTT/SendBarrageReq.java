/*
 * Builds the request that posts one barrage entry: a user base, web URL, QBID bytes, token,
 * BarrageData, play time and a store flag, under tags 0 to 6. The tags differ from GetBarrageReq,
 * where QBID is tag 1 and the URL is tag 3, so each class must keep its own order.
 */
package MTT;

public final class SendBarrageReq extends com.tencent.mtt.video.export.taf.jce.JceStruct
{

	static BarrageUserBase cache_stUb;

	public BarrageUserBase stUb =  null;

	public String sWebUrl =  "";

	static byte[] cache_sQBID;

	public byte[] sQBID =  null;

	public String sToken =  "";

	static BarrageData cache_stBarrageData;

	public BarrageData stBarrageData =  null;

	public int iPlayTime =  0;

	/**
	 * Defaults to true, so true is written at tag 6 unless a caller clears it.
	 */
	public boolean isNeedStore =  true;

	public SendBarrageReq()
	{
	}


	public void writeTo(com.tencent.mtt.video.export.taf.jce.JceOutputStream _os)
	{
		_os.write(stUb, 0);
		_os.write(sWebUrl, 1);
		_os.write(sQBID, 2);
		_os.write(sToken, 3);
		_os.write(stBarrageData, 4);
		_os.write(iPlayTime, 5);
		_os.write(isNeedStore, 6);
	}

	public void readFrom(com.tencent.mtt.video.export.taf.jce.JceInputStream _is)
	{
		if (null == cache_stUb)
		{
			cache_stUb = new BarrageUserBase();
		}
		stUb = (BarrageUserBase) _is.read(cache_stUb, 0, true);
		sWebUrl = _is.readString(1, true);
		if (null == cache_sQBID)
		{
			cache_sQBID = new byte []{0};
		}
		sQBID = _is.read(cache_sQBID, 2, true);
		sToken = _is.readString(3, true);
		// The BarrageData template is shared like the others and only passed to the stream; the
		// decoded object becomes stBarrageData.
		if (null == cache_stBarrageData)
		{
			cache_stBarrageData = new BarrageData();
		}
		stBarrageData = (BarrageData) _is.read(cache_stBarrageData, 4, true);
		iPlayTime = _is.read(iPlayTime, 5, true);
		isNeedStore = _is.read(isNeedStore, 6, true);
	}
}
