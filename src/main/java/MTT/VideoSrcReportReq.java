/*
 * Wraps a video source record with the reporting user's GUID, IP and QUA string into one tagged
 * request. writeTo sends tags 0 to 3 and readFrom reads them back, where only the GUID at tag 0 is
 * required.
 */
package MTT;

import com.tencent.mtt.video.export.taf.jce.JceInputStream;
import com.tencent.mtt.video.export.taf.jce.JceOutputStream;
import com.tencent.mtt.video.export.taf.jce.JceStruct;

public final class VideoSrcReportReq extends JceStruct{
    /**
     * 用户的GUID
     */
    public byte[] sGUID = null;
    /**
     * 用户的IP地址信息
     */
    public String sIp = "";
    /**
     * QUA
     */
    public String sQua = "";
    
    public VideoSrcInfo stVideoSrcInfo = null;

    public VideoSrcReportReq(){
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(sGUID, 0);
        if (null != sIp) {
            _os.write(sIp, 1);
        }
        if (null != sQua) {
            _os.write(sQua, 2);
        }
        // The nested record is written under tag 3 only when set, so a request without it carries
        // just the three header fields.
        if(null != stVideoSrcInfo)
        {
        	_os.write(stVideoSrcInfo, 3);
        }
    }

    static byte[] cacheGuid;
    static VideoSrcInfo cacheVideoSrcInfo;

    public void readFrom(JceInputStream _is) {

        if (null == cacheGuid) {
            cacheGuid = new byte[1];
            cacheGuid[0] =  0;
        }
        sGUID = _is.read(cacheGuid, 0, true);
        sIp = _is.readString(1, false);
        sQua = _is.readString(2, false);
        
        
        if(null == cacheVideoSrcInfo)
        {
        	cacheVideoSrcInfo = new VideoSrcInfo();
        }
        
        // The lazily created static instance is what the read call receives for tag 3 and is
        // shared by all requests.
        stVideoSrcInfo = (VideoSrcInfo) _is.read(cacheVideoSrcInfo, 3, false);
    }
}
