/*
 * Reads and writes the task's config.dat, a binary record built with RandomAccessFile's DataOutput
 * methods. The layout is an optional header (the UTF string "Version:" plus a long), then fields
 * each preceded by a raw ASCII label, then segment records until end of file. writeConfigFile
 * always writes the header with 53 and truncates any leftover bytes. readConfigFile accepts files
 * with or without the header, skips each label by its length and reads segments until EOF. The
 * cookie and etag fields are written empty and skipped when read.
 */
package com.tencent.mtt.video.internal.wc;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;

public class WonderCacheTaskConfig
{
  public static final String TAG = "WonderCacheTaskConfig";
  public String mUrl;
  public long mContentLength;
  public int mNumOfSegments;
  public int mDownloadedSegments;
  public int mInDownloaderModel;
  public long mDownloadedSize;
  public long mCostTime;
  /**
   * Set by readConfigFile when the version header is found.
   */
  public boolean mV53 = false;

  public List<SegmentConfig> mSegments = new LinkedList<>();

  public boolean readConfigFile(File mConfigFile) {
    boolean isSucc = false;
    if (mConfigFile.exists()) {
      RandomAccessFile file = null;
      try {
        file = new RandomAccessFile(mConfigFile, "rw");
        // Newer files start with a version header; older ones begin directly with the URL field.
        try {
          // On a file without the header, this reads unrelated bytes or throws; in both cases mV53
          // stays false.
          String versionSTR = file.readUTF();
          if ("Version:".equals(versionSTR)) {
            file.readLong();
            mV53 = true;
          }
        }
        catch (Exception e) {
        }
        // The header probe has moved the file pointer, so a file without the header is read again
        // from the start.
        if (!mV53) {
          file.seek(0L);
        }
        // Labels are written with writeBytes at one byte per char, so the String length equals the
        // byte count to skip.
        file.skipBytes("VideoURL:".length());
        mUrl = file.readUTF();

        file.skipBytes("Cookie:".length());
        file.readUTF();

        file.skipBytes("Etag:".length());
        file.readUTF();

        file.skipBytes("TotalSize:".length());
        mContentLength = file.readLong();

        file.skipBytes("NumOfSegments:".length());
        mNumOfSegments = file.readInt();

        file.skipBytes("InDownloaderModel:".length());
        mInDownloaderModel = file.readInt();

        file.skipBytes("DownloadedSize:".length());
        mDownloadedSize = file.readLong();

        file.skipBytes("DownloadedSegments:".length());
        mDownloadedSegments = file.readInt();

        file.skipBytes("CostTime:".length());
        mCostTime = file.readLong();

        SegmentConfig segment = null;
        mSegments.clear();
        // The loop ends when readFromFile returns null at end of file.
        do {
          segment = SegmentConfig.readFromFile(file);
          if (segment == null)
            continue;
          mSegments.add(segment);
        }while (segment != null);

        // Any other I/O error, such as the file ending inside the header fields, returns false
        // with the fields partly filled.
        isSucc = true;
      }
      catch (Exception e) {
        LogUtils.e("WonderCacheTaskConfig", e);
        isSucc = false;
      }
      finally {
        FileUtils.closeQuietly(file);
      }
    }

    return isSucc;
  }

  public boolean writeConfigFile(File mConfigFile)
  {
    boolean ret = false;
    RandomAccessFile file = null;
    try {
      // Mode "rw" opens an existing file without truncating it, which is why setLength is called
      // after writing.
      file = new RandomAccessFile(mConfigFile, "rw");
      file.writeUTF("Version:");
      file.writeLong(53L);

      file.writeBytes("VideoURL:");
      file.writeUTF(mUrl);

      file.writeBytes("Cookie:");
      String cookie = "";
      file.writeUTF(cookie);

      file.writeBytes("Etag:");
      String etag = "";
      file.writeUTF(etag);

      file.writeBytes("TotalSize:");
      file.writeLong(mContentLength);

      file.writeBytes("NumOfSegments:");
      file.writeInt(mNumOfSegments);

      file.writeBytes("InDownloaderModel:");
      file.writeInt(mInDownloaderModel);

      file.writeBytes("DownloadedSize:");
      file.writeLong(mDownloadedSize);

      file.writeBytes("DownloadedSegments:");
      file.writeInt(mDownloadedSegments);

      file.writeBytes("CostTime:");
      file.writeLong(mCostTime);

      for (SegmentConfig seg : mSegments)
        seg.write2File(file);
      // Removes bytes left over from an earlier, longer file.
      file.setLength(file.getFilePointer());
      ret = true;
    }
    catch (Exception e) {
      LogUtils.e("WonderCacheTaskConfig", e);
      ret = false;
    }
    finally {
      FileUtils.closeQuietly(file);
    }
    return ret;
  }

  public static class SegmentConfig
  {
    public String filename;
    public long fileOffset;
    public long videoOffset;
    public long dataSize;

    public void write2File(RandomAccessFile file)
      throws IOException
    {
      file.writeUTF(filename);
      file.writeLong(fileOffset);
      file.writeLong(videoOffset);
      file.writeLong(dataSize);
    }

    /**
     * Returns null when end of file is reached anywhere inside a record, so a truncated last
     * record is dropped. Other I/O errors propagate to the caller.
     */
    public static SegmentConfig readFromFile(RandomAccessFile file) throws IOException {
      SegmentConfig seg = null;
      try {
        seg = new SegmentConfig();
        seg.filename = file.readUTF();
        seg.fileOffset = file.readLong();
        seg.videoOffset = file.readLong();
        seg.dataSize = file.readLong();
      }
      catch (EOFException e) {
        seg = null;
      }
      return seg;
    }
  }
}
