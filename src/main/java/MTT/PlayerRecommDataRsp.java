/*
 * Carries a list of PlayerRecomData under tag 0 and a recommendation URL string under tag 1.
 */
package MTT;

public final class PlayerRecommDataRsp  extends com.tencent.mtt.video.export.taf.jce.JceStruct 
{
	static java.util.ArrayList<PlayerRecomData> cache_vPlayerRecomData ;
	public java.util.ArrayList<PlayerRecomData> vPlayerRecomData = null;
	
	public String sVideoRecomUrl = ""; 
	
	public PlayerRecommDataRsp() 
	{
	}
	
	/**
	 * Keeps the caller's list reference rather than copying it, so later changes to that list show
	 * up in this object and in what writeTo sends.
	 */
	public PlayerRecommDataRsp ( java.util.ArrayList<PlayerRecomData> vPlayerRecomData , String sVideoRecomUrl )
	{
		this.vPlayerRecomData = vPlayerRecomData;
		this.sVideoRecomUrl = sVideoRecomUrl;
	}
	
	public void writeTo(com.tencent.mtt.video.export.taf.jce.JceOutputStream _os)
	{
		_os.write(vPlayerRecomData, 0);
		_os.write(sVideoRecomUrl, 1);
	}
	public void readFrom(com.tencent.mtt.video.export.taf.jce.JceInputStream _is)
	{
		// Builds the shared one-element template once, and the stream uses it to decode the
		// PlayerRecomData entries.
		if (null == cache_vPlayerRecomData)
		{
			cache_vPlayerRecomData = new java.util.ArrayList<PlayerRecomData>();
			PlayerRecomData item = new PlayerRecomData();
			cache_vPlayerRecomData.add(item);
		}
		vPlayerRecomData = (java.util.ArrayList<PlayerRecomData>) _is.read(cache_vPlayerRecomData, 0, true);
		sVideoRecomUrl = _is.readString(1, true);
	}
}
