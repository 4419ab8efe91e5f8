/*
 * Plays PCM audio on an Android AudioTrack that is fed from native code. setParam stores the
 * sample rate, sample format and channel layout. start then opens a streaming track and launches a
 * feeder thread that asks fillAudioBuffer for a chunk about every 40 ms and writes it to the
 * track. The feeder thread and stop, pause and resume share the track, the paused and stopped
 * flags and the PCM buffer, and the lock guards each fill-and-write. stop only raises the flag;
 * the feeder thread then leaves its loop and calls release, which frees the native handle and the
 * track.
 */
package com.tencent.mtt.video.internal.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.tencent.common.utils.LogUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioTrackCallBack
{

	static final private String TAG = "AudioTrackCallBack";
	Lock lock = null;
	
	private int g_audio_mode = AudioTrack.MODE_STREAM;
	private int g_audio_sample_rate = 0;
	private int g_audio_encoding_format = 0;
	private int g_audio_channel = 0;
	boolean g_audio_paused = false;
	/**
	 * volatile so the feeder thread sees a stop request at its loop test without holding the lock.
	 */
	volatile boolean g_audio_stopped = false;
	public static final int WONDER_FEED_STREAM_SIZE = 7056;
	public static final int WONDER_FEED_STREAM_SLEEPTIME = 40;//ms

	public static final int WONDER_SOUND_BUFFER_SIZE = 65536;
	private long g_LatencyUs = 0;//音频延时


	/**
	 * Bytes requested per feed, recomputed in start from the stream format; for example 44100 Hz
	 * stereo 16-bit gives 44100*2*2*40/1000 = 7056, the default.
	 */
	int Fixed_fill_size = WONDER_FEED_STREAM_SIZE;
	


	AudioTrack g_audio_track = null;
	byte[] g_pcm_buffer = null;
		
	public AudioTrackCallBack()
	{
		lock = new ReentrantLock();
		g_pcm_buffer = new byte[WONDER_SOUND_BUFFER_SIZE];		
		mHandle = native_init();
	}
	
	int mOwner = 0;
	
	/**
	 * Must be called before start, which reads these fields. Format 1 maps to 16-bit PCM and 2 to
	 * 8-bit; channel 1 maps to mono and 2 to stereo; any other value falls back to 16-bit or
	 * stereo. owner is passed unchanged to every fillAudioBuffer call.
	 */
	public void setParam(int owner, int sample_rate, int format, int channel)
	{
		mOwner = owner;
		g_audio_sample_rate = sample_rate;
		switch (format)
		{
			case 1:
				g_audio_encoding_format = AudioFormat.ENCODING_PCM_16BIT;
				break;
			case 2:
				g_audio_encoding_format = AudioFormat.ENCODING_PCM_8BIT;
				break;
			default:
				LogUtils.d(TAG, "g_audio_encoding_format use default");
				g_audio_encoding_format = AudioFormat.ENCODING_PCM_16BIT;
		}
		
		switch (channel)
		{
			case 1:
				g_audio_channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
				break;
			case 2:
				g_audio_channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
				break;
			default:
				LogUtils.d(TAG, "g_audio_channel use default");
				g_audio_channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}

		LogUtils.d(TAG, "setParam SAMPLE_RATE = " + g_audio_sample_rate + "Encoding_format = " + g_audio_encoding_format + " channel = " + g_audio_channel);
	}
	
	/**
	 * Applies the same gain to both channels; does nothing before start, and values outside [0,1]
	 * are only logged.
	 */
	public void audioTrackSetVolume(float volume) {
		if (g_audio_track != null) {
			if (0 <= volume && volume <= 1) {
				if (g_audio_track.setStereoVolume(volume, volume) == AudioTrack.SUCCESS) {
					LogUtils.d(TAG, "setVolume successfully volume = " + volume);
				} else {
					LogUtils.d(TAG, "setVolume wrong volume = " + volume);
				}
			} else {
				LogUtils.d(TAG, "setVolume wrong, volume must in [0,1] volume = "
						+ volume);
			}
		}
	}
	
	public long getLatencyUs()
	{
		return g_LatencyUs;
	}
		
	public int start()
	{		
		g_audio_paused = false;
		g_audio_stopped = false;
		int min_size = 0;
		
		try 
		{
			min_size = AudioTrack.getMinBufferSize(g_audio_sample_rate, g_audio_channel, g_audio_encoding_format);	
			LogUtils.d(TAG, "the min buffer size is " + min_size);
            g_audio_track = new AudioTrack(AudioManager.STREAM_MUSIC, g_audio_sample_rate,
                    g_audio_channel, g_audio_encoding_format,
                    min_size, g_audio_mode);

            // A track that failed to initialize is released, the native handle is freed, and -1 is
            // returned without starting the feeder thread.
            if(g_audio_track.getState() != AudioTrack.STATE_INITIALIZED) 
            {
                g_audio_track.release();
                g_audio_track = null;
                release();
                return -1;
            }

            g_audio_track.play(); //starts playback
		}
		catch(Exception e){
			LogUtils.e(TAG, e);
			return -1;
		}
		int bitSize = 1;
        int channels = 1;
        if (g_audio_encoding_format == AudioFormat.ENCODING_PCM_16BIT) {
            bitSize = 2;
        }
        if (g_audio_channel == AudioFormat.CHANNEL_CONFIGURATION_STEREO) {
            channels = 2;
        }
        // Buffer duration in ms: with min_size 14112 at 44100 Hz stereo 16-bit, 14112000/176400 =
        // 80, so g_LatencyUs becomes 160.
        int latency = (1000 * min_size) / (g_audio_sample_rate * channels * bitSize);

        Fixed_fill_size = g_audio_sample_rate * channels * bitSize * WONDER_FEED_STREAM_SLEEPTIME / 1000;
        LogUtils.d(TAG, "Fixed_fill_size =" + Fixed_fill_size);
        // Capped at the PCM buffer length so fillAudioBuffer is never asked for more bytes than
        // g_pcm_buffer holds.
        if (Fixed_fill_size >= WONDER_SOUND_BUFFER_SIZE)
            Fixed_fill_size = WONDER_SOUND_BUFFER_SIZE;
        LogUtils.d(TAG, "Fixed_fill_size = "+Fixed_fill_size+", WONDER_SOUND_BUFFER_SIZE = "+WONDER_SOUND_BUFFER_SIZE);

        g_LatencyUs = latency * 2;
        LogUtils.d(TAG, "g_LatencyUs: " + g_LatencyUs);

		new Thread(new Runnable() {
			public void run() {
				
				if (g_audio_track == null)
				{
					return;
				}

				long lastTime = 0;
				long curTime = 0;
				long sleepTime = 0;
				LogUtils.d(TAG, "Begin audio run.");
				while(!g_audio_stopped)
				{
					if (g_audio_track == null) {
						LogUtils.d(TAG, "break.");
						break;
					}		
					
					if (g_audio_paused) {
						try{
							//if player paused,then paused thread also
							Thread.sleep(200);
						}catch (InterruptedException e) {
						}										
						continue;
					}
					curTime = System.currentTimeMillis();	  
					// Sleeps only what remains of the 40 ms interval since the last feed. On the
					// first pass lastTime is 0, so there is no sleep, and a late pass (sleepTime
					// <= 0) feeds at once.
					sleepTime = WONDER_FEED_STREAM_SLEEPTIME - (curTime - lastTime);
				
					if (lastTime > 0 && sleepTime > 0)
					{
						try{
							// keep a fixed feeding interval
							Thread.sleep(sleepTime);
						}catch (InterruptedException e) {
						}
					}

					lock.lock();
					// Rechecked under the lock because stop may have run while this thread slept.
					if (g_audio_track == null || g_audio_stopped) {
						lock.unlock();
						break;
					}					
					
					int ret = fillAudioBuffer(g_pcm_buffer, Fixed_fill_size, mOwner);
					// A positive result is the byte count to write and -1 ends the loop; any other
					// value writes nothing and the loop retries next interval.
					if (ret > 0) {
						g_audio_track.write(g_pcm_buffer,0, ret);
					} else if (ret == -1) {
						lock.unlock();
						break;
					}
					
					lastTime = curTime;
					lock.unlock();
				}
				
				// Reached on every exit from the loop, so the thread that fed the track also
				// releases it.
				lock.lock();
				try {
					release();
				} finally {
					lock.unlock();
				}
				LogUtils.d(TAG, "stopped!");
			}
		}, "WonderPlayer:AudioTrack").start();
		
		return 0;
	}
	
	/**
	 * Returns without waiting; the track is released later on the feeder thread.
	 */
	public void stop() {
		lock.lock();
		LogUtils.d(TAG, "AudioTrack stop.");
		g_audio_stopped = true;
		lock.unlock();
	}

	private int mHandle;
	/**
	 * The native handle is zeroed after release, so repeated calls free it only once. The track is
	 * torn down only when its play state is not already stopped.
	 */
	public void release() {
		if (mHandle != 0) {
			native_release(mHandle);
			mHandle = 0;
		}

		if (g_audio_track != null 
				&& g_audio_track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
			LogUtils.d(TAG, "AudioTrack release.");
			g_audio_track.setPlaybackPositionUpdateListener(null);
			g_audio_track.stop();
			g_audio_track.flush();
			g_audio_track.release();
			g_audio_track = null;
		}
	}

	public void flush()
	{
		if(g_audio_track != null)
		{
			g_audio_track.flush();
		}
	}

	public void pause()
	{
		// Set before taking the lock so the feeder thread switches to its 200 ms idle poll instead
		// of filling more data.
		g_audio_paused = true;
		lock.lock();
		try {
		if(g_audio_track != null && g_audio_track.getPlayState() != AudioTrack.PLAYSTATE_PAUSED)
		{
			LogUtils.d(TAG, "AudioTrack pause.");
			g_audio_track.pause();
		}
		} finally {
			lock.unlock();
		}
	}
	
	public void resume()
	{		
		g_audio_paused = false;
		lock.lock();
		try {
		if(g_audio_track != null && g_audio_track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED)
		{
			LogUtils.d(TAG, "AudioTrack resume.");
			g_audio_track.play();
		}
		} finally {
			lock.unlock();
		}
	}

    public native int native_init();
    public native void native_release(int handle);

    public native int fillAudioBuffer(byte[] data, int sizeInBytes, int mFFPlayer);
};
