/*
 * Holds one barrage and moves it through the Jce tag streams: writeTo emits tags 0 to 5 in order
 * and readFrom reads them back in the same order.
 */
package MTT;

public final class BarrageData extends com.tencent.mtt.video.export.taf.jce.JceStruct
{
	public String sContent =  "";

	public int iShowTime =  0;

	/**
	 * Static, shared by every instance and built on the first readFrom; read takes it as the
	 * byte-array template for tag 2.
	 */
	static byte[] cache_sQBID;

	public byte[] sQBID =  null;

	public boolean isOp =  false;

	public String nickname =  "";

	public String avatarUrl =  "";

	public BarrageData()
	{
	}


	/**
	 * Six tags, 0 to 5: content, show time in seconds, sender QBID (optional), operator flag, and
	 * the operator's nickname and avatar URL.
	 */
	public void writeTo(com.tencent.mtt.video.export.taf.jce.JceOutputStream _os)
	{
		_os.write(sContent, 0);
		_os.write(iShowTime, 1);
		// A null sQBID leaves tag 2 out of the stream, which is why readFrom reads it as not
		// required.
		if (null != sQBID)
		{
			_os.write(sQBID, 2);
		}
		_os.write(isOp, 3);
		_os.write(nickname, 4);
		_os.write(avatarUrl, 5);
	}

	public void readFrom(com.tencent.mtt.video.export.taf.jce.JceInputStream _is)
	{
		sContent = _is.readString(0, true);
		iShowTime = _is.read(iShowTime, 1, true);
		if (null == cache_sQBID)
		{
			cache_sQBID = new byte []{0};
		}
		sQBID = _is.read(cache_sQBID, 2, false);
		isOp = _is.read(isOp, 3, true);
		nickname = _is.readString(4, true);
		avatarUrl = _is.readString(5, true);
	}
}
