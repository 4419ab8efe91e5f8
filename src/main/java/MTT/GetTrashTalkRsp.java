/*
 * Carries a list of TrashTalk under tag 0, with the same layout as CacheTrashTalk.
 */
package MTT;

public final class GetTrashTalkRsp extends com.tencent.mtt.video.export.taf.jce.JceStruct
{

	static java.util.ArrayList<TrashTalk> cache_vTrashTalk;

	public java.util.ArrayList<TrashTalk> vTrashTalk =  null;

	public GetTrashTalkRsp()
	{
	}


	public void writeTo(com.tencent.mtt.video.export.taf.jce.JceOutputStream _os)
	{
		_os.write(vTrashTalk, 0);
	}

	public void readFrom(com.tencent.mtt.video.export.taf.jce.JceInputStream _is)
	{
		// The one-element template list is created on the first read and shared by all instances.
		// The stream returns a new list, and that list becomes vTrashTalk.
		if (null == cache_vTrashTalk)
		{
			cache_vTrashTalk = new java.util.ArrayList<TrashTalk>();
			TrashTalk item = new TrashTalk();
			cache_vTrashTalk.add(item);
		}
		vTrashTalk = (java.util.ArrayList<TrashTalk>) _is.read(cache_vTrashTalk, 0, true);
	}
}
