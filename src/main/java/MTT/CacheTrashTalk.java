/*
 * Wraps a list of TrashTalk and moves it through a JCE stream under tag 0.
 */
package MTT;

public final class CacheTrashTalk extends com.tencent.mtt.video.export.taf.jce.JceStruct
{

	static java.util.ArrayList<TrashTalk> cache_vTrashTalk;

	public java.util.ArrayList<TrashTalk> vTrashTalk =  null;

	public CacheTrashTalk()
	{
	}


	public void writeTo(com.tencent.mtt.video.export.taf.jce.JceOutputStream _os)
	{
		_os.write(vTrashTalk, 0);
	}

	public void readFrom(com.tencent.mtt.video.export.taf.jce.JceInputStream _is)
	{
		// The static one-element list is created on the first read and shared by all instances as
		// the element-type template. The stream's returned list, not the template, is stored in
		// vTrashTalk.
		if (null == cache_vTrashTalk)
		{
			cache_vTrashTalk = new java.util.ArrayList<TrashTalk>();
			TrashTalk item = new TrashTalk();
			cache_vTrashTalk.add(item);
		}
		vTrashTalk = (java.util.ArrayList<TrashTalk>) _is.read(cache_vTrashTalk, 0, true);
	}
}
