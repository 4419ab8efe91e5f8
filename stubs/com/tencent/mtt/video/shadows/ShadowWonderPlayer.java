/*
 * Stand-in for the decoder plug-in's wonder player library (the JNI side of WonderPlayer): a
 * renderer, so not rebuilt. It reads the stream as the real decoder does, a local file directly,
 * any other URL through the module's cache bridge (media/WonderCacheManager startDownload,
 * fillBuffer, seek), takes the length from the MP4 movie header (mvhd) or the playlist's
 * #EXTINF durations and the picture size from the track header (tkhd), and reports through
 * postEventFromNative: size, prepared, start showing, buffering start and end (701, 702: the
 * picture does not run ahead of the data read), seek complete, completion, and error -10202 for a
 * stream it cannot open. Time runs on the clock while playing; audio is silence through
 * AudioTrackCallBack; a frame is a plain grey picture.
 */
package com.tencent.mtt.video.shadows;

import android.view.Surface;

import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.internal.media.AudioTrackCallBack;
import com.tencent.mtt.video.internal.media.WonderCacheManager;
import com.tencent.mtt.video.internal.media.WonderPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@Implements(value = WonderPlayer.class, isInAndroidSdk = false)
public class ShadowWonderPlayer {
	static final int ERROR_CANNOT_OPEN = -10202;

	@RealObject
	WonderPlayer mReal;
	private Object mRef;
	private AudioTrackCallBack mAudio;
	private String mUrl;
	private volatile boolean mPlaying, mStarted, mClosed, mBuffering;
	private volatile int mDuration, mWidth, mHeight, mSeekTo = -1;
	private long mBase, mClock, mLength;

	@Implementation
	protected static int native_init() {
		return 1;
	}

	@Implementation
	protected void native_setup(Object ref, Object audio, int videoType, int cpuType) {
		mRef = ref;
		mAudio = (AudioTrackCallBack) audio;
		ReflectionHelpers.setField(mReal, "mNativeContext", 1);
	}

	@Implementation
	protected void _setDataSource(String path, int varIndex) {
		mUrl = path;
	}

	@Implementation
	protected void _setVideoSurface(Surface surface) {
	}

	@Implementation
	protected void _prepareAsync() {
		new Thread("WonderDecoder") {
			public void run() {
				decode();
			}
		}.start();
	}

	@Implementation
	protected synchronized void _start() {
		if (!mPlaying) {
			mClock = System.currentTimeMillis();
			mPlaying = true;
		}
		if (!mStarted) {
			mStarted = true;
			post(6, 0, 0);
			mAudio.setParam(1, 44100, 1, 2);
			mAudio.start();
		} else {
			mAudio.resume();
		}
	}

	@Implementation
	protected synchronized void _pause() {
		mBase = getCurrentPosition();
		mPlaying = false;
		mAudio.pause();
	}

	@Implementation
	protected void _pause_player_and_download() {
		_pause();
	}

	@Implementation
	protected void _stop() {
		_pause();
	}

	@Implementation
	protected synchronized void _release() {
		_reset();
		mAudio.stop();
		ReflectionHelpers.setField(mReal, "mNativeContext", 0);
	}

	@Implementation
	protected synchronized void _reset() {
		mPlaying = false;
		mClosed = true;
		notifyAll();
	}

	@Implementation
	protected boolean isPlaying() {
		return mPlaying;
	}

	@Implementation
	protected synchronized void seekTo(int msec) {
		mBase = Math.max(0, Math.min(msec, mDuration));
		mClock = System.currentTimeMillis();
		mSeekTo = (int) mBase;
		notifyAll();
	}

	@Implementation
	protected synchronized int getCurrentPosition() {
		long pos = mBase + (mPlaying && !mBuffering ? System.currentTimeMillis() - mClock : 0);
		return (int) Math.min(pos, mDuration);
	}

	@Implementation
	protected int getDuration() {
		return mDuration;
	}

	@Implementation
	protected int getVideoWidth() {
		return mWidth;
	}

	@Implementation
	protected int getVideoHeight() {
		return mHeight;
	}

	/** 0 bitrate (bits per second), 1 container, 4 frame rate (pictures are shown at 25 a second). */
	@Implementation
	protected byte[] getQualityData(int type) {
		String data = null;
		if (type == 0 && mDuration > 0) {
			data = String.valueOf(mLength * 8000 / mDuration);
		} else if (type == 1 && mUrl != null) {
			data = mUrl.contains(".m3u8") ? "mpegts" : "mp4";
		} else if (type == 4) {
			data = "25";
		}
		return data == null ? null : data.getBytes();
	}

	/** time -100 answers the length in size[0]; any other time a grey RGB_565 frame of the video's size. */
	@Implementation
	protected static byte[] getFrameAtTime(Object ref, String url, int time, int[] size) throws IOException {
		String path = localPath(url);
		if (path == null) {
			throw new IOException("not a local file: " + url);
		}
		InputStream in = new FileInputStream(path);
		int[] header;
		try {
			header = readHeader(in);
		} finally {
			in.close();
		}
		if (time == -100) {
			size[0] = header[0];
			return null;
		}
		size[0] = header[1];
		size[1] = header[2];
		byte[] frame = new byte[header[1] * header[2] * 2];
		for (int i = 0; i < frame.length; i += 2) {
			frame[i] = 0x10;
			frame[i + 1] = (byte) 0x84;
		}
		return frame;
	}

	/** Reads the header, reports prepared, then reads on while playing until the end. */
	void decode() {
		InputStream in = null;
		long length = -1, read = 0;
		try {
			String path = localPath(mUrl);
			if (path != null) {
				in = new FileInputStream(path);
				length = new File(path).length();
			} else {
				int isM3u8 = mUrl.contains(".m3u8") ? 1 : 0;
				bridge("startDownload", mUrl, Md5Utils.getMD5(mUrl), "", isM3u8, mRef, 0);
				in = new BridgeStream();
			}
			int[] header = readHeader(in);
			if (in instanceof BridgeStream) {
				length = (Long) bridge("seek", mUrl, 0, 0L, 65536, mRef);
			}
			mLength = length;
			mDuration = header[0];
			mWidth = header[1];
			mHeight = header[2];
			read = in instanceof BridgeStream ? ((BridgeStream) in).mPos : length - in.available();
			post(5, mWidth, mHeight);
			post(1, 0, 0);
		} catch (IOException e) {
			post(100, ERROR_CANNOT_OPEN, 0);
			mClosed = true;
		}
		byte[] buffer = new byte[16 * 1024];
		int n = 1;
		boolean end = false;
		while (!mClosed) {
			synchronized (this) {
				if (mSeekTo >= 0 && in instanceof BridgeStream && length > 0 && mDuration > 0) {
					// a negative answer is a failure, which ends the stream as a failed read does
					read = length * mSeekTo / mDuration;
					end = (Long) bridge("seek", mUrl, 0, read, 0, mRef) < 0;
					((BridgeStream) in).mPos = read;
				}
				if (mSeekTo >= 0) {
					mSeekTo = -1;
					post(4, 0, 0);
				}
				// the picture cannot run ahead of the data read: buffering (701) until more is read (702)
				int limit = end || length <= 0 ? mDuration : (int) (mDuration * read / length);
				if (mPlaying && !mBuffering && getCurrentPosition() >= limit && !end) {
					mBase = getCurrentPosition();
					mBuffering = true;
					post(200, 701, 0);
				} else if (mBuffering && (limit > mBase || end)) {
					mBuffering = false;
					mClock = System.currentTimeMillis();
					post(200, 702, 0);
				}
				if (mPlaying && getCurrentPosition() >= mDuration && end) {
					mPlaying = false;
					mBase = mDuration;
					post(2, 0, 0);
				}
				if (end || !mPlaying || n == 0) {
					n = 1;
					try {
						wait(100);
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}
			}
			try {
				n = in.read(buffer, 0, buffer.length);
			} catch (IOException e) {
				n = -1;
			}
			end = n < 0;
			read += Math.max(n, 0);
		}
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
	}

	private void post(int what, int arg1, int arg2) {
		ReflectionHelpers.callStaticMethod(WonderPlayer.class, "postEventFromNative",
				ClassParameter.from(Object.class, mRef), ClassParameter.from(int.class, what),
				ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
				ClassParameter.from(Object.class, null));
	}

	/** Calls a static method of the cache bridge, as the decoder does from native code. */
	static Object bridge(String name, Object... args) {
		ClassParameter<?>[] params = new ClassParameter<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			Class<?> type = args[i] instanceof Integer ? int.class : args[i] instanceof Long ? long.class
					: args[i] instanceof byte[] ? byte[].class : args[i] instanceof String ? String.class : Object.class;
			params[i] = ClassParameter.from((Class) type, args[i]);
		}
		return ReflectionHelpers.callStaticMethod(WonderCacheManager.class, name, params);
	}

	/**
	 * The stream as the cache bridge serves it: read is fillBuffer, skip is a seek from the start. The
	 * bridge's seek answers no position (0 from an MP4 task), so the stream keeps its own.
	 */
	class BridgeStream extends InputStream {
		long mPos;

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			byte[] chunk = off == 0 ? b : new byte[len];
			int n = (Integer) bridge("fillBuffer", mUrl, chunk, len, mRef);
			if (n == -3) {
				return 0;
			}
			if (n < 0) {
				throw new IOException("fillBuffer " + n);
			}
			if (chunk != b) {
				System.arraycopy(chunk, 0, b, off, n);
			}
			mPos += n;
			return n == 0 ? -1 : n;
		}

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
		}

		@Override
		public long skip(long n) throws IOException {
			long ret = (Long) bridge("seek", mUrl, 0, mPos + n, 0, mRef);
			if (ret < 0) {
				throw new IOException("seek " + ret);
			}
			mPos += n;
			return n;
		}
	}

	static String localPath(String url) {
		String path = url != null && url.startsWith("file://") ? url.substring(7) : url;
		return path != null && path.startsWith("/") ? path : null;
	}

	/** {length ms, width, height} from an MP4's mvhd and tkhd, or a playlist's #EXTINF durations. */
	static int[] readHeader(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		int[] header = new int[3];
		byte[] start = new byte[8];
		in.readFully(start);
		if (new String(start, "ISO-8859-1").startsWith("#EXTM3U")) {
			double seconds = 0;
			byte[] rest = new byte[64 * 1024];
			int n = Math.max(0, in.read(rest));
			for (String line : new String(rest, 0, n, "UTF-8").split("\n")) {
				if (line.startsWith("#EXTINF:")) {
					seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
				}
			}
			header[0] = (int) Math.round(seconds * 1000);
			return header;
		}
		long pos = 8, moovEnd = -1;
		byte[] box = start;
		boolean mvhd = false;
		try {
			while (moovEnd < 0 || pos < moovEnd) {
				long size = ((box[0] & 0xffL) << 24) | ((box[1] & 0xff) << 16) | ((box[2] & 0xff) << 8) | (box[3] & 0xff);
				String type = new String(box, 4, 4, "ISO-8859-1");
				if (type.equals("moov")) {
					moovEnd = pos - 8 + size;
				} else if (type.equals("mvhd") || type.equals("tkhd")) {
					byte[] body = new byte[(int) size - 8];
					in.readFully(body);
					pos += body.length;
					int v1 = body[0] == 1 ? 1 : 0;
					if (type.equals("mvhd")) {
						long scale = readInt(body, 12 + 8 * v1);
						long duration = v1 == 1 ? (readInt(body, 24) << 32 | readInt(body, 28)) : readInt(body, 16);
						header[0] = (int) (duration * 1000 / scale);
						mvhd = true;
					} else if (header[1] == 0) {
						header[1] = (int) (readInt(body, 76 + 12 * v1) >> 16);
						header[2] = (int) (readInt(body, 80 + 12 * v1) >> 16);
					}
				} else if (!type.equals("trak")) {
					in.skip(size - 8);
					pos += size - 8;
				}
				in.readFully(box);
				pos += 8;
			}
		} catch (EOFException e) {
		}
		if (!mvhd) {
			throw new IOException("no movie header");
		}
		return header;
	}

	private static long readInt(byte[] b, int off) {
		return ((b[off] & 0xffL) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}
}
