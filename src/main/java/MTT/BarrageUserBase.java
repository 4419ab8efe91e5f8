/*
 * Pairs an integer type code with a user id string and serializes them under tags 0 and 1.
 * readFrom must use the same tags as writeTo, or the two fields would be read into the wrong
 * places.
 */
package MTT;

public final class BarrageUserBase extends com.tencent.mtt.video.export.taf.jce.JceStruct
{

	static int cache_eType;

	public int eType =  0;

	public String sUID =  "";

	public BarrageUserBase()
	{
	}


	public void writeTo(com.tencent.mtt.video.export.taf.jce.JceOutputStream _os)
	{
		_os.write(eType, 0);
		_os.write(sUID, 1);
	}

	public void readFrom(com.tencent.mtt.video.export.taf.jce.JceInputStream _is)
	{
		eType = _is.read(eType, 0, true);
		sUID = _is.readString(1, true);
	}
}
