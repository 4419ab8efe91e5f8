/*
 * Plays decoded PCM audio from the native player through an Android AudioTrack fed by a dedicated
 * thread. The first play creates the thread, opens the track from the native sample rate, channel
 * count and sample width, then starts the thread, which loops pulling bytes from the player into
 * the track. pause and play toggle a flag the loop checks. stop ends the loop, and release waits
 * for the thread and frees the track so the next play builds a fresh one.
 */
package com.solletia.player.core.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * 声音输出管理类
 * */
public class AudioTrackManager {
	
	private static String Tag = "AudioTrackManager";
	NativePlayerN mPlayer = null;

	public AudioTrackManager(NativePlayerN player)
	{
		mPlayer = player;
	}
	
	public void pause() {
		if(audioTrack != null) audioTrack.pause();
	}

	public void play() {
		if (audioTrack == null){
			audioTrack = new QvodAudioTrack();
			// Thread.MAX_PRIORITY is 10, so the feeding thread runs at priority 6.
			audioTrack.setPriority(Thread.MAX_PRIORITY - 4);
			audioTrack.init();
			audioTrack.start();
		}
		if(audioTrack != null) audioTrack.play();
	}

	public void stop() {
		if(audioTrack != null) {
			audioTrack.stopPlay();
			release();
		}
	}

	public void release() {
		if(audioTrack != null) {
			Log.i(Tag, "********* release start ");
			
			Log.i(Tag, "release audioTrack.release() called ");
			audioTrack.release();
			audioTrack = null;
			Log.i(Tag, "********** release end ");
		}
		
	}
	public void flush() {
		if(audioTrack != null) audioTrack.flush();
	}

	QvodAudioTrack audioTrack = null;

	class QvodAudioTrack extends Thread {

		protected volatile boolean m_keep_running;
		protected AudioTrack m_out_trk;
		protected int m_out_buf_size;
		protected byte[] m_out_bytes;
		protected volatile boolean m_pause_status = false;

		public void init() {
			try {
				m_keep_running = true;
				int m_audioSampleRate = getSamplingRate();
				int channelCount = getChannelCount();
				int bytesPerSample = getBytePerSample();
				// Only a count of exactly 2 gives stereo and only a width of exactly 1 gives
				// 8-bit, so for example 6 channels fall back to mono and 4 bytes per sample to
				// 16-bit.
				int channelCfg = (channelCount == 2) ? AudioFormat.CHANNEL_CONFIGURATION_STEREO
						: AudioFormat.CHANNEL_CONFIGURATION_MONO;
				int audioFormat = (bytesPerSample == 1) ? AudioFormat.ENCODING_PCM_8BIT
						: AudioFormat.ENCODING_PCM_16BIT;
				// The track and the transfer array both use the platform's minimum buffer size, so
				// each loop pass asks the player for at most that many bytes.
				m_out_buf_size = AudioTrack.getMinBufferSize(m_audioSampleRate,
						channelCfg, audioFormat);

				m_out_trk = new AudioTrack(AudioManager.STREAM_MUSIC,
						m_audioSampleRate, channelCfg, audioFormat,
						m_out_buf_size, AudioTrack.MODE_STREAM);
				m_out_bytes = new byte[m_out_buf_size];
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(Tag, "init() " + e.getMessage());
				// 通知播放器音频设备出错
				if(null != mPlayer)
		            mPlayer.postEventFromNative(NativePlayerN.ON_ERROR, -1, -1);
			}
		}
		 AudioTrack.OnPlaybackPositionUpdateListener listener = new AudioTrack.OnPlaybackPositionUpdateListener() {

		        public void onMarkerReached(AudioTrack track) {
		          Log.e("---------", "onMarkerReached called!" );
		        }

		        public void onPeriodicNotification(AudioTrack track) {
		          Log.e("*********", "onPeriodicNotification called!" );
		          
		          
		        }

		   };

		@Override
		public void run() {

			if (m_out_trk != null) {
				m_out_trk.play();
				int bread = -1;
				while (m_keep_running) {
					// While paused, the loop sleeps in 30 ms steps instead of pulling data, so no
					// audio is taken from the player during a pause.
					if(m_pause_status) {
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					
					try {
						bread = getAudioData(m_out_bytes, m_out_bytes.length);
						// A return of -1 writes nothing and the loop simply asks again.
						if (bread != -1)
							m_out_trk.write(m_out_bytes, 0, bread);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void stopPlay() {
			m_keep_running = false;
			if (m_out_trk != null) {
				m_out_trk.stop();
			}
		}

		public void play() {
			if (m_out_trk != null){
				m_pause_status = false;
				m_out_trk.play();
			}
		}

		public void pause() {
			if (m_out_trk != null){
				m_pause_status = true;
				m_out_trk.pause();
			}
		}

		public void release() {
			if (m_out_trk != null) {
				m_keep_running = false;
				try {
					// audioTrack is the outer field pointing at this thread. Clearing
					// m_keep_running first lets the loop end, so the join, capped at 5000 ms, can
					// finish before the track is released.
					if (audioTrack != null)
						audioTrack.join(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.i(Tag, "audio m_out_trk.release() begine called !" );
				m_out_trk.release();
				Log.i(Tag, "audio m_out_trk.release() called !" );
			}
		}

		public void flush() {
			if (m_out_trk != null)
				m_out_trk.flush();
		}
	}

	private int getAudioData(byte[] data, int arrayLen) {
		
		return mPlayer.getAudioData(data, arrayLen);
		
	}

	private int getSamplingRate() {
		
		return NativePlayerN.getSamplingRate();
		
	}

	private int getChannelCount() {
		
		return NativePlayerN.getChannelCount();
		
	}

	private int getBytePerSample() {
		
		return NativePlayerN.getBytePerSample();
		
	}


}
