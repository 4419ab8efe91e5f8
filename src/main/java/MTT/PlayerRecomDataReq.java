/*
 * Describes a playing video for a request: the page URL, title, total time, video id and package
 * name, under tags 0 to 4.
 */
package MTT;

public final class PlayerRecomDataReq  extends com.tencent.mtt.video.export.taf.jce.JceStruct 
{
	public String sWebUrl = "";
	public String sTitle = "";
	public long lTotalTime = 0;
	/**
	 * lVideoId starts at -1, not 0, so an instance built with the empty constructor writes -1
	 * until a caller sets it. readFrom passes the current value as the read default.
	 */
	public long lVideoId = -1;
	public String sPackageName = "";
	
	 public PlayerRecomDataReq()
	 {
	 }
	 
	 /**
	  * Copies all five values as given; null strings are stored unchanged.
	  */
	 public PlayerRecomDataReq ( String sWebUrl , String sTitle,long lTotalTime, long lVideoId, String sPackageName)
	 {
	 	this.sWebUrl = sWebUrl;
	 	this.sTitle = sTitle;
	 	this.lTotalTime = lTotalTime;
	 	this.lVideoId = lVideoId;
	 	this.sPackageName = sPackageName;
	 }
	 
	 public void writeTo(com.tencent.mtt.video.export.taf.jce.JceOutputStream _os)
	 {
		_os.write(sWebUrl, 0);
		_os.write(sTitle, 1);
		_os.write(lTotalTime, 2);
		_os.write(lVideoId, 3);
		_os.write(sPackageName, 4);
	 }
	 public void readFrom(com.tencent.mtt.video.export.taf.jce.JceInputStream _is)
	 {
		sWebUrl = _is.readString(0, true);
		sTitle = _is.readString(1, true);
		lTotalTime = _is.read(lTotalTime, 2, true);
		lVideoId = _is.read(lVideoId, 3, true);
		sPackageName = _is.readString(4, true);
	 }
}
