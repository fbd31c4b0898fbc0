package com.lorvibex.fuse;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * The engine's audio output: a stream-mode AudioTrack, 16-bit stereo at the device's native output
 * rate. The engine starts and stops it through the object that FuseOnInit hands it.
 */
public class FuseAudio {
	/*========= Constants =========*/
	static final String LOG_TAG = "FuseAudio";
	static final boolean mDebug = false;
	/*========= Variables =========*/
	Activity	mContext = null;
	AudioTrack	mTrack   = null;

	public FuseAudio(Activity context) {
		mContext = context;
	}
	public synchronized boolean IsStarted() {
		return mTrack != null;
	}
	public synchronized void Start() {
		if (mTrack != null) {
			return;
		}
		int rate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
		// A device that reports no native rate gets the CD rate.
		if (rate <= 0) rate = 44100;
		int size = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		if (mDebug) Log.v(LOG_TAG, "++ Start rate=" + rate + " buffer=" + size);
		mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
		mTrack.play();
	}
	public synchronized void Stop() {
		if (mTrack == null) {
			return;
		}
		mTrack.stop();
		mTrack.release();
		mTrack = null;
	}
}
