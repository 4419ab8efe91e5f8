/*
 * Carries one video source report record and converts it to and from a tagged binary stream.
 * writeTo puts each field under a fixed numeric tag from 0 to 20, and readFrom reads the same tags
 * back. The two methods must keep tag numbers and field types in step, or a field will not
 * round-trip. Only tag 0, the page address, is read as required; every other tag is read as
 * optional.
 */
package MTT;

import com.tencent.mtt.video.export.taf.jce.JceInputStream;
import com.tencent.mtt.video.export.taf.jce.JceOutputStream;
import com.tencent.mtt.video.export.taf.jce.JceStruct;

public final class VideoSrcInfo extends JceStruct {

	/**
	 * 网页地址
	 */
	public String sWebUrl = "";

	/**
	 * 源视频信息 视频出处
	 */
	public String sSrcUrl = "";

	/**
	 * 视频id
	 */
	public long lVideoId = 0;


	/**
	 * 是否嗅探.
	 */
	public int iSniff = 0;

	/**
	 * 容器格式
	 */
	public String sContainerFormat = "";

	/**
	 * 编码格式
	 */
	public String sCodingFormat = "";

	/**
	 * 连接时间
	 */
	public long lConnectTime = 0;

	/**
	 * 分辨率x
	 */
	public int iResolutionX = 0;

	/**
	 * 分辨率y
	 */
	public int iResolutionY = 0;

	/**
	 * 码率大小
	 */
	public int iRate = 0;

	/**
	 * 播放器类型
	 */
	public byte iPlayerType = 0;

	/**
	 * 视频名
	 */
	public byte[] strVideoName = null;

	/**
	 * 视频播放ip
	 */
	public String sPlayIP = "";

	/**
	 * 总时长
	 */
	public long lTotalTime = 0;

	/**
	 *错误码
	 */
	public int iErrorCode = 0;

	/**
	 * http状态码
	 */
	public int iHttpStatus = 0;

	/**
	 * player错误码
	 */
	public int iPlayerErrorCode = 0;

	/**
	 * 流量时间
	 */
	public long lDataFlowTime = 0;

	/**
	 * java层log,必要信息
	 */
	public String sJavaLog = "";

	/**
	 * 统计时间，上报时间
	 */
	public long lStattisticTime = 0;
	
	/**
	 * 包名
	 */
	public String sPackageName = "";


	/**
	 * Writes the fields in tag order. The string and byte-array fields other than sWebUrl are
	 * skipped when null, so a reader sees those tags as absent, while every numeric field is
	 * always written.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(sWebUrl, 0);
		if (null != sSrcUrl) {
			_os.write(sSrcUrl, 1);
		}
		_os.write(lVideoId, 2);
		_os.write(iSniff, 3);
		if (null != sContainerFormat) {
			_os.write(sContainerFormat, 4);
		}
		if (null != sCodingFormat) {
			_os.write(sCodingFormat, 5);
		}
		_os.write(lConnectTime, 6);
		_os.write(iResolutionX, 7);
		_os.write(iResolutionY, 8);
		_os.write(iRate, 9);
		_os.write(iPlayerType, 10);
		if (null != strVideoName) {
			_os.write(strVideoName, 11);
		}
		if (null != sPlayIP) {
			_os.write(sPlayIP, 12);
		}
		_os.write(lTotalTime, 13);
		_os.write(iErrorCode, 14);
		_os.write(iHttpStatus, 15);
		_os.write(iPlayerErrorCode, 16);
		_os.write(lDataFlowTime, 17);
		if (null != sJavaLog) {
			_os.write(sJavaLog, 18);
		}
		_os.write(lStattisticTime, 19);
		if(null != sPackageName)
		{
			_os.write(sPackageName, 20);
		}
	}

	/**
	 * Shared one-byte array handed to the byte-array read for tag 11, so that call resolves to the
	 * byte-array overload; it is created lazily on the first read and reused by every instance.
	 */
	static byte[] cacheVideoName;

	public void readFrom(JceInputStream _is) {
		sWebUrl = _is.readString(0, true);
		sSrcUrl = _is.readString(1, false);
		// Numeric reads pass the field's current value to the stream, so on a fresh object a
		// missing optional tag is read with the default of 0 in hand.
		lVideoId = _is.read(lVideoId, 2, false);
		iSniff = _is.read(iSniff, 3, false);
		sContainerFormat = _is.readString(4, false);
		sCodingFormat = _is.readString(5, false);
		lConnectTime = _is.read(lConnectTime, 6, false);
		iResolutionX = _is.read(iResolutionX, 7, false);
		iResolutionY = _is.read(iResolutionY, 8, false);
		iRate = _is.read(iRate, 9, false);
		iPlayerType = _is.read(iPlayerType, 10, false);

		if (null == cacheVideoName) {
			cacheVideoName = new byte[1];
			cacheVideoName[0] = 0;
		}
		strVideoName = _is.read(cacheVideoName, 11, false);
		sPlayIP = _is.readString(12, false);
		lTotalTime = _is.read(lTotalTime, 13, false);
		iErrorCode = _is.read(iErrorCode, 14, false);
		iHttpStatus = _is.read(iHttpStatus, 15, false);
		iPlayerErrorCode = _is.read(iPlayerErrorCode, 16, false);
		lDataFlowTime = _is.read(lDataFlowTime, 17, false);
		sJavaLog = _is.readString(18, false);
		lStattisticTime = _is.read(lStattisticTime, 19, false);
		sPackageName = _is.readString(20, false);
	}

}
