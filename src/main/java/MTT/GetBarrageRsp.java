/*
 * Carries the barrage fetch response: a list of BarrageInfo, a BarrageRange, a heartbeat value and
 * a hash, under tags 0 to 3. readFrom lazily builds two shared templates, a one-element list and
 * an empty range, which the stream uses to know what to decode at tags 0 and 1.
 */
package MTT;

public final class GetBarrageRsp extends com.tencent.mtt.video.export.taf.jce.JceStruct
{

	static java.util.ArrayList<BarrageInfo> cache_vBarrageInfo;

	public java.util.ArrayList<BarrageInfo> vBarrageInfo =  null;

	static BarrageRange cache_stRange;

	public BarrageRange stRange =  null;

	public int iHeartBeat =  0;

	public int iHash =  0;

	public GetBarrageRsp()
	{
	}


	public void writeTo(com.tencent.mtt.video.export.taf.jce.JceOutputStream _os)
	{
		_os.write(vBarrageInfo, 0);
		_os.write(stRange, 1);
		_os.write(iHeartBeat, 2);
		_os.write(iHash, 3);
	}

	public void readFrom(com.tencent.mtt.video.export.taf.jce.JceInputStream _is)
	{
		if (null == cache_vBarrageInfo)
		{
			cache_vBarrageInfo = new java.util.ArrayList<BarrageInfo>();
			BarrageInfo item = new BarrageInfo();
			cache_vBarrageInfo.add(item);
		}
		vBarrageInfo = (java.util.ArrayList<BarrageInfo>) _is.read(cache_vBarrageInfo, 0, true);
		// The range template is checked and created on its own, so this step does not depend on
		// whether the list template already existed.
		if (null == cache_stRange)
		{
			cache_stRange = new BarrageRange();
		}
		stRange = (BarrageRange) _is.read(cache_stRange, 1, true);
		iHeartBeat = _is.read(iHeartBeat, 2, true);
		iHash = _is.read(iHash, 3, true);
	}
}
