/*
 * Wraps a list of BarrageData and moves it through a JCE stream under tag 0.
 */
package MTT;

public final class CacheRecord extends com.tencent.mtt.video.export.taf.jce.JceStruct
{

	static java.util.ArrayList<BarrageData> cache_vCacheData;

	public java.util.ArrayList<BarrageData> vCacheData =  null;

	public CacheRecord()
	{
	}


	public void writeTo(com.tencent.mtt.video.export.taf.jce.JceOutputStream _os)
	{
		_os.write(vCacheData, 0);
	}

	public void readFrom(com.tencent.mtt.video.export.taf.jce.JceInputStream _is)
	{
		// The static list is built once, on the first read, with one BarrageData in it. Every
		// instance then reuses it as the template that tells the stream which element type to
		// decode, and the list the stream returns becomes vCacheData.
		if (null == cache_vCacheData)
		{
			cache_vCacheData = new java.util.ArrayList<BarrageData>();
			BarrageData item = new BarrageData();
			cache_vCacheData.add(item);
		}
		vCacheData = (java.util.ArrayList<BarrageData>) _is.read(cache_vCacheData, 0, true);
	}
}
