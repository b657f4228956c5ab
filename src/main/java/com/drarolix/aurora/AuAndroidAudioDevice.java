package com.drarolix.aurora;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.drarolix.ctl.util.AWTools;

import proguard.annotation.Keep;

/**
 * Wraps one streaming AudioTrack of 16-bit PCM. A thread started in enable() runs the native
 * audioFunc on audioBuffer, and write() copies that buffer into the track.
 */
@Keep
public final class AuAndroidAudioDevice
{
	//	The one Aurora audio device in use
	@Keep
	public static AuAndroidAudioDevice g_device = null;

	//	The audio track used for playback
	public AudioTrack audioTrack;

	//	This is the sample rate used by this audio device
	public int	sampleRate;

	//	This is the number of channels being used by this audio device
	public int channelCount;

	//	True if the audio track is playing
	boolean playing = false;

	//	This is the audio thread
	Thread audioThread = null;

	//	Set to ask the audio thread to stop
	//	While it is set we don't write to the audio track
	@Keep
	boolean m_stopRequested = false;

	//	Buffer used to store the audio that we render here in the audio callback function.
	public static short[] audioBuffer;

	//	This code is used to detect audio tracks that have a large enough buffer that they throttle writes
	//	to match what the rate they refill at
	//	If so we retarded the rate of calls to Write() so we don't fill the buffer too much and starve components of
	//	cpu time
    boolean throttleWrites = false;
    /**
     * Frames (samples per channel) written since start(). write() compares this with the playback
     * head position to decide when to throttle.
     */
    int framesWritten = 0;
    private static final int BUFFER_ZONE_MS = 139;

	public AuAndroidAudioDevice()	{
		// The newest instance always replaces any earlier one as g_device.
		g_device = this;
	}

	@Keep
	public void start(int sampRate, int chans)	{
		//	Save the sample rate and channel count
		sampleRate = sampRate;
		channelCount = chans;

		//	No stop requested
		m_stopRequested = false;

		//	Create the audio track
		int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		// Any channel count other than 2 gets a mono config. channelCount is still the divisor in
		// write(), so zero there would throw.
		if (channelCount == 2)
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;

		// bufferSize is in bytes. The track buffer is exactly this platform minimum.
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig,	AudioFormat.ENCODING_PCM_16BIT);

		//	Allocate the audio buffer
		audioBuffer = new short[2048];

		AWTools.trace(8, "AUDIO MIN BUFFER =  " + bufferSize);

		//	If the buffer is big enough to need throttling do that
		if (bufferSize >= 30000)
		{
			// Only large minimum buffers turn throttling on. It is never turned off again for this
			// instance.
			throttleWrites = true;
		}

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 	//	Stream type
										sampleRate,				//	Sample rate
										channelConfig,			//	Channel config
										AudioFormat.ENCODING_PCM_16BIT,	//	Encoding
										bufferSize,	//	Buffer size, bytes
										AudioTrack.MODE_STREAM);	//	Mode

		//	Reset frames written
		framesWritten = 0;

		AWTools.trace(7, "AuAndroidAudioDevice.start(): created AudioTrack, state " + audioTrack.getPlayState() );
	}

	@Keep
	public void stop()	{
		// Holds the same lock as write(), so the track is not nulled in the middle of a write.
		synchronized (this)	{
			try	{
				//	Stop the audio track
				if ( audioTrack != null )
					audioTrack.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			//	If the thread is still running, set the flag to break out of its play loop and let it die
			AWTools.trace(7, "AuAndroidAudioDevice.stop(): setting stopRequested");
			m_stopRequested = true;
		}
		try {
			AWTools.trace(7, "AuAndroidAudioDevice.stop(): joining thread");
			// Waits for the audio thread to finish, outside the lock that a write() of that thread
			// may be waiting for. The NullPointerException catch covers the case where no thread
			// was ever started.
			audioThread.join();
		}
		catch (InterruptedException e) { }
		catch (NullPointerException ne){ }

		synchronized (this)	{
			//	Clean up
			if ( audioTrack != null )
				audioTrack.release();
			audioTrack = null;
			audioThread = null;
		}
	}

	@Keep
	public void enable( boolean enable )	{
		if ( audioTrack != null && audioBuffer != null )	{
			//	Play/pause the audio track
			if ( enable && !playing )	{
				try {
					audioTrack.play();

					//	Start the audio thread if we haven't already
					if ( audioThread == null )	{
						// Cleared before the thread starts, because a previous pause left it set
						// and write() skips every buffer while it is set.
						m_stopRequested = false;
						audioThread = new Thread( new Runnable()	{
							public void run()	{
								audioFunc( audioBuffer );
							}
						}, "AuroraThread" );
						audioThread.start();
						AWTools.trace(7, "AuAndroidAudioDevice.enable(): thread started");
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			} else if ( !enable && playing )	{
				//	Pause the audio track
				try {
					audioTrack.pause();
					AWTools.trace(7, "AuAndroidAudioDevice.enable(): thread paused");
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}

				//	If the thread is still running, set the flag to break out of its play loop and let it die
				AWTools.trace(7, "AuAndroidAudioDevice.enable(): setting stopRequested");
				// Pausing also ends the audio thread. The next enable(true) creates a new one.
				m_stopRequested = true;
				try
				{
					AWTools.trace(7, "AuAndroidAudioDevice.enable(): joining thread");
					audioThread.join();
				}
				catch (InterruptedException e)
				{
				}
				catch (NullPointerException ne){ }

				audioThread = null;
			}

			//	Keep track of if we're playing
			playing = (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
		}
	}

	@Keep
	public void write()
	{
		boolean failed = true;
		// Unlocked quick exit. The track is checked again inside the lock because stop() may null
		// it in between.
		if ( !m_stopRequested && audioTrack != null )
		{
			int playState = audioTrack.getPlayState();
			if ( playState == AudioTrack.PLAYSTATE_PLAYING )
			{
				failed = false;
				synchronized (this)
				{
					if ( audioTrack != null )
					{
						//	If we throttling writes, sleep for a short while
						if (throttleWrites)
						{
							// Stereo writes 2048 / 2 = 1024 frames each time. Once the head lags
							// more than 8192 frames behind (about 186 ms at 44100 Hz), each write
							// first sleeps 139 ms.
							if (audioTrack.getPlaybackHeadPosition() < framesWritten - 8192 )
							{
								try {
									Thread.sleep(BUFFER_ZONE_MS);
								} catch (Exception e) {}
							}
						}

						//	Write the data
						audioTrack.write( audioBuffer, 0, audioBuffer.length );
						framesWritten += audioBuffer.length / channelCount;
					}
					else {
						AWTools.trace(8, "AuAndroidAudioDevice.write(): null m_audioTrack");
					}
				}
			}
		}

		if (failed) {
			AWTools.trace(7, "AuAndroidAudioDevice.write(): failed" );
		}
	}

	public native void audioFunc(short[] audioBuffer);
}
