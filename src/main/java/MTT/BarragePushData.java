/*
 * Carries a list of BarrageInfo as one Jce struct under required tag 0.
 */
package MTT;

public final class BarragePushData extends com.tencent.mtt.video.export.taf.jce.JceStruct
{

	static java.util.ArrayList<BarrageInfo> cache_vBarrageInfo;

	public java.util.ArrayList<BarrageInfo> vBarrageInfo =  null;

	public BarragePushData()
	{
	}


	/**
	 * One required tag, 0: the pushed barrages.
	 */
	public void writeTo(com.tencent.mtt.video.export.taf.jce.JceOutputStream _os)
	{
		_os.write(vBarrageInfo, 0);
	}

	public void readFrom(com.tencent.mtt.video.export.taf.jce.JceInputStream _is)
	{
		if (null == cache_vBarrageInfo)
		{
			// The one sample element tells read what type each list element is.
			cache_vBarrageInfo = new java.util.ArrayList<BarrageInfo>();
			BarrageInfo item = new BarrageInfo();
			cache_vBarrageInfo.add(item);
		}
		vBarrageInfo = (java.util.ArrayList<BarrageInfo>) _is.read(cache_vBarrageInfo, 0, true);
	}
}
