/*
 * Downloads one byte range of a media URL over HTTP on a worker thread and hands the bytes to a
 * listener in chunks. An optional cache checker can report the data as already cached, in which
 * case no network request is made. Callers set the listener, user agent and checker, then call
 * startDownload or download; the worker runs connectionDownload, which loops over requests,
 * following redirects, retrying failed attempts and, as a last resort, retrying without a Range
 * header. Position, length and status fields are shared by that loop, the getters and stop(),
 * which another thread may call to end the loop and silence callbacks. Static helpers derive cache
 * file names from URLs.
 */
package com.tencent.mtt.video.internal.wc;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.http.HttpClientRequesterBase;
import com.tencent.common.http.HttpRequesterBase;
import com.tencent.common.http.MttInputStream;
import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.MttResponse;
import com.tencent.common.http.Requester;
import com.tencent.common.utils.DigitUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.browser.export.wc.IHttpDownloader;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance serves one range; its fields carry progress across the retries inside
 * connectionDownload, so a retried request resumes where the last delivered chunk ended.
 */
public class VideoCacheHttpDownloader implements IHttpDownloader
{
  private static final String TAG = "VideoCacheHttpDownloader";
  public static final int BUFFER_SIZE = 8192;
  /**
   * Upper bound on redirects: the loop fails with error 14 once mRetryTimes302 exceeds 20, that
   * is, after more than 20 redirect responses have been followed.
   */
  protected static final int TryTimesFor302 = 20;
  protected static final int MAX_RETRY_TIMES_TMP = 5;
  /**
   * Milliseconds; download() falls back to these when given a non-positive timeout, and mSoTimeout
   * is reset to DEFAULT_SoTimeout after error statuses.
   */
  protected static final int DEFAULT_ConnectionTimeout = 20000;
  protected static final int DEFAULT_SoTimeout = 30000;
  /**
   * Target of the first request: jumpUrl when given, else url; replaced by its escaped form when
   * URI.create rejects it.
   */
  protected String mUrl;
  /**
   * Kept so the loop can return to it when a request to a redirected URL fails.
   */
  protected String mOriginalUrl;
  /**
   * Set only when a 3xx response with a Location header is followed, so getJumpUrl returns null
   * before any redirect.
   */
  protected String mJumpUrl;
  private MttRequestBase mMttRequest;
  private MttResponse mMttResponse;
  private Requester mRequester;
  /**
   * Absolute offset of the next byte to deliver; advanced by each chunk the listener accepts and
   * reset to 0 when a request is sent without Range.
   */
  private long mStartPos;
  /**
   * Requested byte count, where -1 means open-ended; it selects the Range header form and decides
   * when the chunk loop completes.
   */
  private long mLen;
  /**
   * Content-Length of the latest response, -1 until a response arrives.
   */
  private long mContentLen = -1L;

  /**
   * Total resource size taken from the part of Content-Range after '/'; stays -1 if the header is
   * absent or its total does not parse.
   */
  private long mFileConentLen = -1L;
  /**
   * Bytes delivered since the range began; compared with mLen to finish and with mContentLen on a
   * 416 response.
   */
  private long mDownloadedLen = 0L;
  /**
   * volatile because stop() sets it from another thread; the loop checks it before each request,
   * after each response and before each chunk.
   */
  protected volatile boolean mStopCommand = false;
  protected volatile IHttpDownloader.DownloaderState mState = IHttpDownloader.DownloaderState.BEGIN_START;
  protected volatile IHttpDownloader.IHttpDownloaderListener mDownloadListener;
  private Thread mThread;
  protected boolean mFileCached = false;

  /**
   * Set once retries are used up on a ranged request; the next request then omits Range, and the
   * retry-count check at the top of the loop stops applying.
   */
  private boolean mHasTmpTryNoRange = false;
  private int mHttpStatus;
  private boolean mIsSupportResume = false;
  /**
   * Once true, every later request omits Range and getSupportResume reports false.
   */
  private boolean mRangeNotSupported = false;

  private String mErrorDes = "";

  private int mConnectionTimeout = DEFAULT_ConnectionTimeout;
  private int mSoTimeout = DEFAULT_SoTimeout;
  private int mRetryTimes = 0;
  private String mUA = "";
  private boolean mPrivateBrowsingEnabled = false;

  private String mReferer = null;

  /**
   * Counts followed redirect responses for the whole connectionDownload call.
   */
  private int mRetryTimes302 = 0;
  /**
   * Counts extra 2-second waits taken while the network is down after retries are exhausted; at
   * most 2 are allowed.
   */
  private int mRetryTimesNoNet = 0;

  /**
   * Matches Content-Range values such as "bytes 100-199/1000": group 1 is the start, group 2 the
   * end, group 3 the total or '*'.
   */
  private static final Pattern CONTENT_RANGE_PATTERN = Pattern.compile("[^\\d]*(\\d+)\\-(\\d+)\\/(\\d+|\\*)");
  private IHttpDownloader.IDownloaderCacheChecker checker;
  private Object attachObject;
  /**
   * Flag 2 is Pattern.CASE_INSENSITIVE. Group 2 captures the name in "attachment; filename=...";
   * the back-reference \1 requires a closing quote exactly when an opening quote is present.
   */
  private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", 2);

  /**
   * Stores the range only; no request is made until startDownload or download runs.
   */
  public VideoCacheHttpDownloader(String url, String jumpUrl, long offset, long len)
  {
    LogUtils.d("VideoCacheHttpDownloader", "VideoCacheHttpDownloader() url=" + url + ",jumpUrl=" + jumpUrl + ",offset=" + offset + ",len=" + len);

    this.mUrl = (jumpUrl == null ? url : jumpUrl);
    this.mOriginalUrl = url;
    this.mStartPos = offset;
    if (this.mStartPos < 0L) {
      this.mStartPos = 0L;
    }

    this.mLen = len;
  }

  public void setListener(IHttpDownloader.IHttpDownloaderListener listener)
  {
    this.mDownloadListener = listener;
  }

  public void setUa(String ua)
  {
    this.mUA = ua;
  }

  public void setPrivateBrowsing(boolean isPrivate)
  {
    this.mPrivateBrowsingEnabled = isPrivate;
  }

  public void setDownloadLength(long len)
  {
  }

  public String getUrl()
  {
    return this.mUrl;
  }

  public String getJumpUrl()
  {
    return this.mJumpUrl;
  }

  public int getHttpCode()
  {
    return this.mHttpStatus;
  }

  public long getConentLength()
  {
    return this.mContentLen;
  }

  public boolean isFileCached()
  {
    return this.mFileCached;
  }

  /**
   * When no Content-Range total was seen, an open-ended request (mLen == -1) implies the file ends
   * where the response body ends: start 1000 with Content-Length 9000 gives 10000. A bounded
   * request gives no such estimate and returns -1.
   */
  public long getFileContentLength()
  {
    if (this.mFileConentLen == -1L) {
      if ((this.mContentLen >= 0L) && (this.mLen == -1L)) {
        return this.mStartPos + this.mContentLen;
      }
    }
    return this.mFileConentLen;
  }

  public String getConentType() {
    // Reads the latest response, so it needs a request to have completed first.
    return this.mMttResponse.getContentType() != null ? this.mMttResponse.getContentType().toString() : "";
  }

  public String getHttpHeader(String key)
  {
    // Only Accept-Ranges is answered; every other key yields null.
    if ("Accept-Ranges".equals(key)) {
      return this.mMttResponse.getAcceptRanges();
    }
    return null;
  }

  public IHttpDownloader.DownloaderState getDownloadState()
  {
    return this.mState;
  }

  public void startDownload()
  {
    // Resets the state, then starts the worker with default timeouts and 5 retries via download().
    this.mState = IHttpDownloader.DownloaderState.BEGIN_START;
    download();
  }

  /**
   * Clearing the listener stops all further callbacks and makes onFillBuffer and the chunk loop
   * exit. The interrupt cuts short any sleep in handleSleep or onFillBuffer so the loop reaches
   * its mStopCommand checks sooner.
   */
  public void stop()
  {
    LogUtils.d("VideoCacheHttpDownloader", "stop:" + this);
    this.mState = IHttpDownloader.DownloaderState.STOPPED;
    this.mStopCommand = true;
    this.mDownloadListener = null;
    if (this.mThread != null)
      try {
        this.mThread.interrupt();
      } catch (Throwable e) {
      }
  }

  /**
   * Offers the chunk to the listener until it has taken all of it. Each call passes the still
   * unconsumed tail and the listener returns how many bytes it took. Returns bufferLen once the
   * whole chunk is consumed, or -1 if the listener disappears or rejects. Example: with 8192
   * bytes, returns of 5000, 0 and 3192 deliver the chunk after one 200 ms wait.
   */
  private int onFillBuffer(VideoCacheHttpDownloader cacheDownload, byte[] buffer, int bufferLen)
    throws Exception
  {
    int pos = 0;
    while (this.mDownloadListener != null) {
      int len = this.mDownloadListener.onDownloadProgress(this, buffer, pos, bufferLen - pos, this.mStartPos);
      if (bufferLen - pos != len) {
        LogUtils.d("VideoCacheHttpDownloader", "onDownloadProgress:" + (bufferLen - pos) + "," + len);
      }
      if (len > 0)
        pos += len;
      if (pos == bufferLen) {
        return bufferLen;
      }if (len == 0) {
        try {
          Thread.sleep(200L);
        }
        catch (Exception e)
        {
        }
      }
      else {
        // A negative return from the listener aborts the chunk.
        return -1;
      }
    }
    return -1;
  }

  /**
   * Sets the error state before notifying the listener, then releases the requester; the listener
   * may already be null after stop().
   */
  private void onError(int errorCode, String errorDes) {
    LogUtils.d("VideoCacheHttpDownloader", "onError url=" + this.mOriginalUrl + ",errorCode=" + errorCode);
    this.mState = IHttpDownloader.DownloaderState.DOWNLOAD_ERROR;
    if (this.mDownloadListener != null) {
      this.mDownloadListener.onError(this, errorCode, errorDes);
    }
    closeQuietly();
  }

  /**
   * The two lengths are only logged; the listener gets just this downloader.
   */
  private void onCompletion(VideoCacheHttpDownloader cacheDownload, long fileLen, long contentLength) {
    LogUtils.d("VideoCacheHttpDownloader", "onCompletion url=" + cacheDownload.mOriginalUrl + ",downloadedSize=" + fileLen + ",totalSize=" + contentLength);

    this.mState = IHttpDownloader.DownloaderState.DOWNLOAED;
    if (this.mDownloadListener != null) {
      this.mDownloadListener.onDownloadCompleted(this);
    }
    closeQuietly();
  }

  /**
   * Without a checker nothing counts as cached, so the network path always runs.
   */
  public boolean checkCached()
  {
    if (this.checker != null) {
      return this.checker.checkCached();
    }
    return false;
  }

  protected void download()
  {
    download(0, 0, -1);
  }

  /**
   * Applies the limits and starts the worker, returning at once without waiting for any network
   * work. Non-positive timeouts fall back to the defaults and a negative retry count becomes 5.
   * Returns 0, or -1 only when the thread cannot be created for lack of memory.
   */
  public int download(int timeout, int readTimeout, int retryTimes)
  {
    int result = 0;
    if (timeout <= 0)
      this.mConnectionTimeout = DEFAULT_ConnectionTimeout;
    else {
      this.mConnectionTimeout = timeout;
    }
    if (readTimeout <= 0)
      this.mSoTimeout = DEFAULT_SoTimeout;
    else {
      this.mSoTimeout = readTimeout;
    }
    if (retryTimes < 0)
      this.mRetryTimes = 5;
    else {
      this.mRetryTimes = retryTimes;
    }
    // Cleared so a downloader stopped earlier can be started again.
    this.mStopCommand = false;
    try
    {
      this.mThread = new Thread()
      {
        public void run() {
          try {
            // A cache hit reports completion straight away and skips the network entirely.
            if (VideoCacheHttpDownloader.this.checkCached())
            {
              VideoCacheHttpDownloader.this.mFileCached = true;
              if (VideoCacheHttpDownloader.this.mDownloadListener != null)
                VideoCacheHttpDownloader.this.mDownloadListener.onDownloadCompleted(VideoCacheHttpDownloader.this);
            }
            else {
              VideoCacheHttpDownloader.this.connectionDownload();
            }
          } catch (Throwable t) {
            // Throwables are only logged, so the listener gets no onError for failures that escape
            // connectionDownload.
            LogUtils.e("VideoCacheHttpDownloader", t);
          }
          // Cleared so a later stop() does not interrupt a thread that has already finished.
          VideoCacheHttpDownloader.this.mThread = null;
        }
      };
      this.mThread.setName("WonderPlayer:SmttCacheDownloader");
      this.mThread.start();
    } catch (OutOfMemoryError e) {
      LogUtils.e("VideoCacheHttpDownloader", e);
      result = -1;
    }

    return result;
  }

  private void init() {
    this.mStopCommand = false;
    // 5 is Thread.NORM_PRIORITY.
    Thread.currentThread().setPriority(5);
  }

  /**
   * An interrupt from stop() only ends the wait early; the caller's loop then sees mStopCommand.
   */
  private void handleSleep(long time)
  {
    try {
      Thread.sleep(time);
    } catch (InterruptedException ie) {
      LogUtils.d("VideoCacheHttpDownloader", "handleSleep while sleeping to retry - " + ie);
    }
  }

  /**
   * Builds a fresh requester for each attempt. HttpClientRequesterBase is chosen only when the APN
   * uses no proxy and either the SDK level is 8 or below or the host contains an underscore;
   * otherwise HttpRequesterBase. The timeouts are copied in now, so changes to mSoTimeout take
   * effect on the next attempt.
   */
  private Requester createHttpRequester()
  {
    boolean useHttpClient = Build.VERSION.SDK_INT <= 8;
    try {
      // Uses the request's current URL, which may already be a redirect target.
      URL url = new URL(this.mMttRequest.getUrl());
      String host = url.getHost();
      if ((!TextUtils.isEmpty(host)) && (host.contains("_"))) {
        useHttpClient = true;
      }
    }
    catch (Exception e) {
      LogUtils.e("VideoCacheHttpDownloader", e);
    }

    Requester requester = null;
    if ((Apn.getApnProxyInfo().apnUseProxy) || (!useHttpClient))
      requester = new HttpRequesterBase();
    else {
      requester = new HttpClientRequesterBase();
    }

    requester.setReadTimeout(this.mSoTimeout);
    requester.setConnectTimeout(this.mConnectionTimeout);
    requester.setCookieEnable(true);
    // When Apn.is4GMode() reports true, the proxy is turned off for this requester.
    if (Apn.is4GMode())
    {
      requester.setDisableProxy(true);
    }

    return requester;
  }

  /**
   * Runs on the worker thread and loops until a completion, an error or a stop. Each iteration
   * builds a requester, sets Range, cookies and method, executes the request, then branches on the
   * status: 200/206 stream chunks to the listener, 3xx follows Location, and other statuses either
   * retry after a delay or end with onError. tryTimes limits the retries for the request as a
   * whole; the finally block closes the requester after every iteration.
   */
  protected void connectionDownload()
  {
    init();
    LogUtils.d("VideoCacheHttpDownloader", "Start Thread:" + Thread.currentThread().getName());
    try {
      // URI.create throws IllegalArgumentException for characters such as spaces; the URL is then
      // rewritten with encodeSpacialChar before the request is built.
      URI.create(this.mUrl);
    } catch (IllegalArgumentException ex) {
      String encodeUrl = encodeSpacialChar(this.mUrl);
      LogUtils.d("VideoCacheHttpDownloader", "Error:" + ex.getMessage());
      LogUtils.d("VideoCacheHttpDownloader", "encodeUrl:" + encodeUrl + ", orgUrl:" + this.mOriginalUrl);
      this.mUrl = encodeUrl;
    }

    this.mMttRequest = new MttRequestBase();
    this.mMttRequest.setUrl(this.mUrl);
    this.mMttRequest.setUserAgent(this.mUA);
    if (!TextUtils.isEmpty(this.mReferer)) {
      this.mMttRequest.setReferer(this.mReferer);
    }

    // Counts failed attempts; it is reset to 0 whenever a chunk is delivered, so only consecutive
    // failures use up the budget.
    int tryTimes = 0;
    this.mRetryTimesNoNet = 0;
    this.mRetryTimes302 = 0;
    while (true)
    {
      if (this.mStopCommand) {
        LogUtils.d("VideoCacheHttpDownloader", "mStopCommand = true, return");
        break;
      }

      LogUtils.d("VideoCacheHttpDownloader", "tryTimes=" + tryTimes);
      // This cap is skipped during the no-Range fallback, which instead ends through the status
      // checks below.
      if ((tryTimes > this.mRetryTimes) && (!this.mHasTmpTryNoRange)) {
        LogUtils.d("VideoCacheHttpDownloader", "after tryTimes=" + tryTimes + ", errorCode= ERRORCODE_NETWORK_ERROR");

        onError(3, this.mHttpStatus + "," + tryTimes);
        break;
      }if (this.mRetryTimes302 > TryTimesFor302) {
        LogUtils.d("VideoCacheHttpDownloader", "after mRetryTimes302=" + this.mRetryTimes302 + ", errorCode= ERRORCODE_MORE_302");

        onError(14, "302");
        break;
      }

      // The requester from the previous iteration was closed in finally, so each attempt opens a
      // new connection.
      this.mRequester = createHttpRequester();

      LogUtils.d("VideoCacheHttpDownloader", "startdownload:" + this.mMttRequest.getUrl() + ", mStartPos=" + this.mStartPos);
      try
      {
        if ((!isRangeNotSupported()) && (!this.mHasTmpTryNoRange))
        {
          if (this.mLen < 0L) {
            if (this.mStartPos < 0L) {
              this.mStartPos = 0L;
              this.mDownloadedLen = 0L;
            }

            // Open-ended form: with mStartPos 1000 the header is "bytes=1000-", resuming from the
            // next undelivered byte.
            this.mMttRequest.addHeader("Range", "bytes=" + this.mStartPos + "-");
            LogUtils.d("VideoCacheHttpDownloader", "connectionDownload range1  bytes=" + this.mStartPos + "-");
          } else {
            if (this.mStartPos < 0L) {
              this.mStartPos = 0L;
              this.mDownloadedLen = 0L;
            }

            // The end stays fixed as the start advances. Example: start 1000, mLen 500, nothing
            // downloaded gives 1000-1499; after 200 bytes the start is 1200 and 1200+500-200-1 is
            // still 1499.
            long range = this.mStartPos + this.mLen - this.mDownloadedLen - 1L;
            this.mMttRequest.addHeader("Range", "bytes=" + this.mStartPos + "-" + range);
            LogUtils.d("VideoCacheHttpDownloader", "connectionDownload range2  bytes=" + this.mStartPos + "-" + range);
          }

        }
        else
        {
          // Without Range the server sends the whole resource, so the position and count restart
          // from 0.
          this.mMttRequest.removeHeader("Range");
          this.mStartPos = 0L;
          this.mDownloadedLen = 0L;
          LogUtils.d("VideoCacheHttpDownloader", "start no range request");
        }

        this.mMttRequest.setMethod((byte)0);

        // Cookies come from the host's store for the current URL and the private-browsing flag;
        // cookies set by the response are written back below.
        String cookie = VideoManager.getInstance().getVideoHost().getCookie(this.mMttRequest.getUrl(), this.mPrivateBrowsingEnabled);
        if (!TextUtils.isEmpty(cookie)) {
          this.mMttRequest.setCookie(cookie);
        }
        LogUtils.d("VideoCacheHttpDownloader", "startDownload Cookie set:" + !TextUtils.isEmpty(this.mMttRequest.getCookie()));

        long startTime = System.currentTimeMillis();
        LogUtils.d("VideoCacheHttpDownloader", "connectionDownload() before execute ");
        this.mMttResponse = this.mRequester.execute(this.mMttRequest);
        LogUtils.d("VideoCacheHttpDownloader", "connectionDownload() after execute ");
        this.mContentLen = this.mMttResponse.getContentLength();
        if (this.mMttResponse.getCookies() != null) {
          try {
            URL tmpUrl = new URL(this.mMttRequest.getUrl());
            VideoManager.getInstance().getVideoHost().setCookie(tmpUrl, this.mMttResponse.getCookies(), this.mPrivateBrowsingEnabled);
          } catch (Exception e) {
            LogUtils.e("VideoCacheHttpDownloader", e);
          }
        }
        if (this.mMttResponse.getContentRange() != null) {
          try {
            String contentRange = this.mMttResponse.getContentRange();
            // "bytes 0-99/1000" yields 1000; a '*' total throws NumberFormatException, which is
            // caught, leaving the previous value.
            this.mFileConentLen = Long.parseLong(contentRange.substring(contentRange.indexOf("/") + 1));
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }

        // Replaces the retry budget passed to download() after every response: content below
        // 52428800 bytes gets 5 retries, larger content gets 8.
        if (this.mContentLen < 52428800L)
          this.mRetryTimes = 5;
        else {
          this.mRetryTimes = 8;
        }
        this.mHttpStatus = this.mMttResponse.getStatusCode();

        LogUtils.d("VideoCacheHttpDownloader", "connectionDownload() mHttpStatus=" + this.mHttpStatus + ", mContentLen=" + this.mContentLen);

        // A stop during the blocking execute ends here, before any data is handed on.
        if (this.mStopCommand) {
          LogUtils.d("VideoCacheHttpDownloader", "mStopCommand = true, return");
          break;
        }

        if ((this.mHttpStatus == 200) || (this.mHttpStatus == 206)) {
          LogUtils.d("VideoCacheHttpDownloader", "content-type: " + this.mMttResponse.getContentType().getType() + "/" + this.mMttResponse.getContentType().getTypeValue());

          LogUtils.d("VideoCacheHttpDownloader", "content-disposition: " + this.mMttResponse.getContentDisposition());

          this.mState = IHttpDownloader.DownloaderState.CONNECTED;
          if (this.mDownloadListener != null) {
            this.mDownloadListener.onConnected(this, System.currentTimeMillis() - startTime);
          }

          // A success on the no-Range fallback marks the range as permanently unsupported for this
          // downloader.
          if (this.mHasTmpTryNoRange) {
            setRangeNotSupported(true);
          }
          makeSureSupportRange();
          MttInputStream is = null;
          try {
            is = this.mMttResponse.getInputStream();
            if (is != null) {
              byte[] buffer = new byte[BUFFER_SIZE];

              // The first read is separate so that an empty body completes at once without
              // entering the loop.
              int len = is.read(buffer, 0, buffer.length);
              if (len == -1) {
                onCompletion(this, this.mDownloadedLen, this.mContentLen);
                return;
              }if (len < 0) {
                LogUtils.d("VideoCacheHttpDownloader", "connectionDownload() len<= 0 errorCode= ERRORCODE_RESPONSE_ERROR");

                onError(6, this.mHttpStatus + "," + len);
                return;
              }

              // Delivers chunk after chunk until end of stream, a stop or a refused chunk. Each
              // successful delivery advances the position and count by the chunk length before the
              // next read.
              while ((len >= 0) && (this.mDownloadListener != null)) {
                if (this.mStopCommand) {
                  LogUtils.d("VideoCacheHttpDownloader", "mStopCommand = true, return");
                  return;
                }

                // A bounded range completes once mLen bytes were delivered, even if the server
                // keeps sending.
                if ((this.mLen != -1L) && (this.mDownloadedLen >= this.mLen)) {
                  onCompletion(this, this.mDownloadedLen, this.mContentLen);
                  return;
                }

                int ret = 0;
                try {
                  ret = onFillBuffer(this, buffer, len);
                } catch (IOException e) {
                  LogUtils.e("VideoCacheHttpDownloader", e);
                  this.mErrorDes = e.toString();
                  StackTraceElement[] stacks = e.getStackTrace();
                  for (StackTraceElement stack : stacks) {
                    this.mErrorDes = (this.mErrorDes + "  " + stack.toString());
                  }

                  if (tryTimes < this.mRetryTimes) {
                    handleSleep(100L);
                    tryTimes++;
                    LogUtils.d("VideoCacheHttpDownloader", "_output.write IOException  will tryTimes=" + tryTimes);

                    continue;
                  }
                  onError(5, this.mErrorDes);
                  return;
                }
                // A refused chunk, including one refused because the listener is gone, ends the
                // loop and falls through to onCompletion.
                if (ret <= 0) {
                  break;
                }

                tryTimes = 0;

                this.mStartPos += len;
                this.mDownloadedLen += len;
                len = is.read(buffer, 0, buffer.length);
              }

              onCompletion(this, this.mDownloadedLen, this.mContentLen);
              return;
            } else {
              LogUtils.d("VideoCacheHttpDownloader", "connectionDownload() mSmttInputStream==null errorCode= NETWORK_ERROR");

              onError(3, "inputstream is null");
              return;
            }
          } catch (Exception e) {
            LogUtils.e("VideoCacheHttpDownloader", e);
            this.mErrorDes = e.toString();
            StackTraceElement[] stacks = e.getStackTrace();
            for (StackTraceElement stack : stacks) {
              this.mErrorDes = (this.mErrorDes + "  " + stack.toString());
            }
            // -2 is passed in place of a connect time to signal that the connection failed.
            if (this.mDownloadListener != null) {
              this.mDownloadListener.onConnected(this, -2L);
            }

            // A socket timeout or socket error while the network is up and retries remain only
            // raises the read timeout to 100000 ms and loops without counting a try. Other
            // failures sleep 5 s and count a try; once tries are used up, "unexpected" IO errors
            // and up to 2 network-down waits still loop, and anything else ends with error 3.
            if (((!(e instanceof SocketTimeoutException)) && (!(e instanceof SocketException))) || (!Apn.isNetworkConnected()) || (tryTimes >= this.mRetryTimes)) {
              if (tryTimes < this.mRetryTimes) {
                handleSleep(5000L);
                tryTimes++;
              } else {
                int errorCode = 3;
                if ((e instanceof IOException) && (errorCode == 3) && (Apn.isNetworkConnected()) && (this.mErrorDes.contains("unexpected"))) {
                  handleSleep(5000L);
                  this.mErrorDes = "";
                } else if ((!Apn.isNetworkConnected()) && (this.mRetryTimesNoNet < 2)) {
                  this.mRetryTimesNoNet += 1;
                  handleSleep(2000L);
                } else {
                  onError(errorCode, this.mErrorDes);
                  return;
                }
              }

            }
            else
            {
              this.mSoTimeout = 100000;
            }
          }
          finally
          {
            if (is != null) {
              try {
                is.close();
              } catch (Exception e) {
                LogUtils.e("VideoCacheHttpDownloader", e);
              }
            }
          }
          // Reached only from the catch paths above that did not return, after the stream is
          // closed: the next iteration re-requests from the current mStartPos.
          continue;
        }

        // Status codes 300 to 307 are handled as redirects.
        if ((this.mHttpStatus >= 300) && (this.mHttpStatus <= 307)) {
          String location = this.mMttResponse.getLocation();
          if (!TextUtils.isEmpty(location)) {
            String oldurl = this.mMttRequest.getUrl();
            LogUtils.d("VideoCacheHttpDownloader", "connectionDownload() request old url:" + oldurl);

            // Location is resolved against the current URL, so relative targets work; the Range
            // header is set again on the next iteration.
            this.mJumpUrl = UrlUtils.prepareUrl(UrlUtils.resolveBase(oldurl, location));
            this.mMttRequest.setUrl(this.mJumpUrl);
            LogUtils.d("VideoCacheHttpDownloader", "connectionDownload() 302,location:" + location);

            LogUtils.d("VideoCacheHttpDownloader", "connectionDownload() request new url:" + this.mMttRequest.getUrl());

          }
          // Counted against TryTimesFor302, checked at the top of the loop.
          this.mRetryTimes302 += 1;
          continue;
        }

        // From here on the status is neither success nor redirect. If redirects moved the request
        // away from the original URL, the next attempt goes back to the original; a 403 on a
        // redirected URL is retried there at the cost of one try.
        String newurl = this.mMttRequest.getUrl();
        if ((!TextUtils.isEmpty(this.mOriginalUrl)) && (!this.mOriginalUrl.equalsIgnoreCase(newurl)))
        {
          this.mMttRequest.setUrl(this.mOriginalUrl);
          if (this.mHttpStatus == 403) {
            tryTimes++;
            continue;
          }
        }

        // Undoes any raised read timeout left from an earlier timeout retry.
        this.mSoTimeout = DEFAULT_SoTimeout;
        // A 416 after every byte of the known length was delivered means the range is already
        // complete.
        if ((this.mHttpStatus == 416) && (this.mDownloadedLen == this.mContentLen) && (this.mContentLen > 0L))
        {
          onCompletion(this, this.mDownloadedLen, this.mContentLen);
          LogUtils.d("VideoCacheHttpDownloader", "has downloaded this stream");
          break;
        }

        // For open-ended requests these statuses end the download, except a 416 at offset 0, which
        // is retried once with Range turned off.
        if (((this.mHttpStatus == 416) || (this.mHttpStatus == 403) || (this.mHttpStatus == 406)) && (this.mLen == -1L))
        {
          LogUtils.d("VideoCacheHttpDownloader", "connectionDownload() ERRORCODE_RANGE_NOT_SUPPORTED");

          if (this.mHttpStatus == 416) {
            LogUtils.d("VideoCacheHttpDownloader", "mLen:" + this.mLen + ", mStartPos" + this.mStartPos);

            if ((this.mLen == -1L) && (this.mStartPos == 0L))
            {
              tryTimes++;
              setRangeNotSupported(true);
              continue;
            }
            onError(10, "Range not supported");
          } else {
            onError(6, "" + this.mHttpStatus);
          }
          break;
        }

        // 202 repeats the request immediately, with no delay and no try counted.
        if (this.mHttpStatus == 202) {
          continue;
        }

        // Honours the server's Retry-After value, which handleSleep takes as milliseconds, and
        // falls back to 5000 when it is not positive.
        if ((tryTimes < this.mRetryTimes) && (this.mHttpStatus == 503)) {
          long retryAfter = this.mMttResponse.getRetryAfter();
          if (retryAfter <= 0L) {
            retryAfter = 5000L;
          }

          if (this.mStopCommand) {
            LogUtils.d("VideoCacheHttpDownloader", "mStopCommand = true, return");
            break;
          }

          handleSleep(retryAfter);
          tryTimes++;
          continue;
        } else if ((tryTimes < this.mRetryTimes) && ((this.mHttpStatus == 408) || (this.mHttpStatus == 504) || (this.mHttpStatus == 502)))
        {
          if (this.mStopCommand) {
            LogUtils.d("VideoCacheHttpDownloader", "mStopCommand = true, return");
            break;
          }
          handleSleep(5000L);
          tryTimes++;

          LogUtils.d("VideoCacheHttpDownloader", "reset read timeout to 300000");
          this.mSoTimeout = 100000;
          continue;
        } else if (tryTimes < this.mRetryTimes) {
          if (this.mStopCommand) {
            LogUtils.d("VideoCacheHttpDownloader", "mStopCommand = true, return");
            break;
          }
          handleSleep(1000L);
          tryTimes++;
          continue;
        }

        // Retries are used up: try once more without a Range header
        if ((!this.mHasTmpTryNoRange) && (this.mHttpStatus != 410)) {
          this.mHasTmpTryNoRange = true;
          continue;
        }
        LogUtils.d("VideoCacheHttpDownloader", "status code:" + this.mHttpStatus);

        onError(6, "" + this.mHttpStatus);
        break;
      }
      catch (NoClassDefFoundError er) {
        this.mErrorDes = er.toString();
        StackTraceElement[] stacks = er.getStackTrace();
        for (StackTraceElement stack : stacks) {
          this.mErrorDes = (this.mErrorDes + "  " + stack.toString());
        }

        LogUtils.d("VideoCacheHttpDownloader", "connectionDownload() ERRORCODE_SYSTEM");

        onError(15, this.mErrorDes);
        break;
      }
      catch (Exception e) {
        LogUtils.e("VideoCacheHttpDownloader", e);
        this.mErrorDes = e.toString();
        StackTraceElement[] stacks = e.getStackTrace();
        for (StackTraceElement stack : stacks) {
          this.mErrorDes = (this.mErrorDes + "  " + stack.toString());
        }
        if (this.mDownloadListener != null) {
          this.mDownloadListener.onConnected(this, -2L);
        }

        if (this.mStopCommand) {
          LogUtils.d("VideoCacheHttpDownloader", "mStopCommand = true, return");
          break;
        }

        LogUtils.d("VideoCacheHttpDownloader", "connectionDownload() tryTimes=" + tryTimes);

        // With retries left and the network up, wait 5 s and retry. A redirected request returns
        // to the original URL. Otherwise the read timeout is raised to 100000 ms only on the first
        // socket timeout when Range is already off, and reset to the default in every other case.
        if (tryTimes < this.mRetryTimes) {
          tryTimes++;
          if (Apn.isNetworkConnected()) {
            handleSleep(5000L);

            String newurl = this.mMttRequest.getUrl();
            if ((!TextUtils.isEmpty(this.mOriginalUrl)) && (!this.mOriginalUrl.equalsIgnoreCase(newurl)))
            {
              this.mMttRequest.setUrl(this.mOriginalUrl);
            }
            else if ((!isRangeNotSupported()) || (tryTimes != 1) || (!(e instanceof SocketTimeoutException)))
            {
              this.mSoTimeout = DEFAULT_SoTimeout;
            } else {
              LogUtils.d("VideoCacheHttpDownloader", "reset read timeout to 100000");
              this.mSoTimeout = 100000;
            }
          }
          else {
            // Without a network connection the download fails at once with error 3, even if
            // retries remain.
            LogUtils.d("VideoCacheHttpDownloader", "Connect error, no network connection");

            onError(3, this.mErrorDes); return;
          }
        }
        else {
          // With retries used up, errors whose description contains "unexpected" still wait 5 s
          // and loop while the network is up; a down network gets at most 2 waits of 2 s before
          // error 3.
          if ((e instanceof IOException) && (Apn.isNetworkConnected()) && (this.mErrorDes.contains("unexpected"))) {
            handleSleep(5000L);
            this.mErrorDes = "";
          } else if ((!Apn.isNetworkConnected()) && (this.mRetryTimesNoNet < 2)) {
            handleSleep(2000L);
            this.mRetryTimesNoNet += 1;
          } else {
            LogUtils.d("VideoCacheHttpDownloader", "connectionDownload() ERRORCODE_NETWORK_ERROR");

            onError(3, this.mErrorDes);
            return;
          }
        }
      }
      finally {
        // Runs on every exit from an iteration, including the returns and breaks above, so no
        // requester outlives its attempt.
        closeQuietly();
      }
    }
  }

  /**
   * Closes the current requester and nulls the field, so calling it again does nothing.
   */
  protected void closeQuietly() {
    if (this.mRequester != null) {
      LogUtils.d("VideoCacheHttpDownloader", "CloseQuietly");
      this.mRequester.close();
      this.mRequester = null;
    }
  }

  /**
   * Resume support is reported only when the response's Content-Range starts at byte 0 and the
   * range has not been marked unsupported; a missing or unmatched header leaves it false.
   */
  private void makeSureSupportRange()
  {
    LogUtils.d("VideoCacheHttpDownloader", "makeSureSupportRange() 确定是否支持断点续传");

    this.mIsSupportResume = false;
    long currentPos = 0L;

    long longStartRange = 0L;

    String contentRange = this.mMttResponse.getContentRange();
    if (contentRange != null) {
      Matcher m = CONTENT_RANGE_PATTERN.matcher(contentRange);
      if (m.find()) {
        longStartRange = DigitUtils.parseLong(m.group(1), 0L);
        LogUtils.d("VideoCacheHttpDownloader", "**** Start range - " + longStartRange);

        LogUtils.d("VideoCacheHttpDownloader", "**** Start currentPos - " + (currentPos + 1L));
        this.mIsSupportResume = (longStartRange == 0L);
      }
    }

    makeSureSupportResume(this.mRangeNotSupported);
  }

  /**
   * Can only clear the flag, never set it.
   */
  private void makeSureSupportResume(boolean bNotSupport) {
    if (bNotSupport)
      this.mIsSupportResume = false;
  }

  public boolean isRangeNotSupported() {
    return this.mRangeNotSupported;
  }

  public void setRangeNotSupported(boolean bNotSupport) {
    this.mRangeNotSupported = bNotSupport;
  }

  public boolean getSupportResume() {
    return this.mIsSupportResume;
  }

  public long getContentLength()
  {
    return this.mContentLen;
  }

  /**
   * Keeps ASCII letters, digits and ":/=?&%." and UTF-8 encodes every other character. '%' is kept
   * so existing escapes survive. For example, "a b#c" becomes "a%20b%23c".
   */
  public static String encodeSpacialChar(String orgUrl)
  {
    String excludedChars = ":/=?&%.";
    // URLEncoder writes a space as '+', which the replace below turns into %20 as in the example
    // above.
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < orgUrl.length(); i++) {
      char ch = orgUrl.charAt(i);
      if ((ch >= '0') && (ch <= '9') || (ch >= 'a') && (ch <= 'z') || (ch >= 'A') && (ch <= 'Z') || (excludedChars.indexOf(ch) >= 0))
      {
        sb.append(ch);
      } else {
        try {
          String urlEncoded = URLEncoder.encode(ch + "", "utf-8");
          sb.append(urlEncoded.replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
          // If the charset is rejected, the character is kept as it is.
          sb.append(ch);
        }
      }
    }
    return sb.toString();
  }

  public static final String getFileNameByMD5Value(String url, String contentDisposition)
  {
    String result = null;
    String tmpfilename = null;
    String decodedUrl = Uri.decode(url);
    if (decodedUrl != null) {
      int index = decodedUrl.indexOf('?');
      if (index > 0) {
        decodedUrl = decodedUrl.substring(0, index);
      }
      // A URL ending in '/' or containing no '/' gives no segment, leaving Content-Disposition as
      // the only source.
      if (!decodedUrl.endsWith("/")) {
        index = decodedUrl.lastIndexOf('/') + 1;
        if (index > 0)
          tmpfilename = decodedUrl.substring(index);
      }
    }
    if ((tmpfilename == null) && (contentDisposition != null)) {
      tmpfilename = parseContentDisposition(contentDisposition);
      if (tmpfilename != null) {
        int index = tmpfilename.lastIndexOf('/') + 1;
        if (index > 0) {
          tmpfilename = tmpfilename.substring(index);
        }
      }
    }

    if (tmpfilename != null) {
      // index > 0 ignores a leading dot, so ".mp4" alone has no extension; the extension keeps its
      // dot.
      int index = tmpfilename.lastIndexOf('.');
      String filetype = null;
      if (index > 0) {
        filetype = tmpfilename.substring(index);
      }
      // The hash uses the original, undecoded URL including its query, so URLs that differ only in
      // the query get different names.
      String filename = Md5Utils.getMD5(url);
      result = filename + filetype;
    }
    return result;
  }

  /**
   * Returns the file name, unquoted, from an "attachment; filename=..." header, or null when the
   * value does not match.
   */
  static String parseContentDisposition(String contentDisposition) {
    try {
      Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
      if (m.find())
        return m.group(2);
    }
    catch (IllegalStateException e) {
    }
    return null;
  }

  public static String getFileNameFromUrl(String url) {
    String fileName = "";
    try {
      if (fileName.trim().equals("")) {
        if (url != null) {
          if (url.length() > 0) {
            int beginIndex = url.lastIndexOf('/');
            if (beginIndex < 0) {
              beginIndex = 0;
            }
            int endIndex = url.indexOf('?', beginIndex + 1);
            if (endIndex < 0) {
              // A '#' is looked for only when there is no '?' after the last '/'.
              endIndex = url.indexOf('#', beginIndex + 1);
              if (endIndex < 0) {
                endIndex = url.length();
              }
            }
            fileName = url.substring(beginIndex + 1, endIndex);
          }
        }
      }
      if ((url != null) && (!fileName.toLowerCase().endsWith(".mp4")) && (!fileName.toLowerCase().endsWith(".3gp")) && (!fileName.toLowerCase().endsWith(".m3u8")))
      {
        fileName = Md5Utils.getMD5(url);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return fileName;
  }

  public Object getAttachObject() {
    return this.attachObject;
  }

  public void setAttachObject(Object object) {
    this.attachObject = object;
  }

  public void setDownloaderCacheChecker(IHttpDownloader.IDownloaderCacheChecker checker) {
    this.checker = checker;
  }
}
