/*
 * Pairs a player type code with a show count and serializes them under tags 0 and 1.
 */
package MTT;

public final class PlayerRecomData extends com.tencent.mtt.video.export.taf.jce.JceStruct
{

	static int cache_ePlayerType;

	public int ePlayerType =  0;

	public int nShowTimes =  0;

	public PlayerRecomData()
	{
	}

	/**
	 * Stores both values as given, without checking them.
	 */
	public PlayerRecomData(int ePlayerType, int nShowTimes)
	{
		this.ePlayerType = ePlayerType;
		this.nShowTimes = nShowTimes;
	}


	public void writeTo(com.tencent.mtt.video.export.taf.jce.JceOutputStream _os)
	{
		_os.write(ePlayerType, 0);
		_os.write(nShowTimes, 1);
	}

	public void readFrom(com.tencent.mtt.video.export.taf.jce.JceInputStream _is)
	{
		ePlayerType = _is.read(ePlayerType, 0, true);
		nShowTimes = _is.read(nShowTimes, 1, true);
	}
}
