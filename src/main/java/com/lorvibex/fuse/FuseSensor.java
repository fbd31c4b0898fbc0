package com.lorvibex.fuse;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * Hands each accelerometer reading to the engine while the app runs, from onResume until onPause.
 * Without an accelerometer nothing is registered.
 */
public class FuseSensor implements SensorEventListener {
	/*========= Constants =========*/
	static final String LOG_TAG = "FuseSensor";
	static final boolean mDebug = false;
	/*========= Variables =========*/
	private SensorManager	mSensorManager = null;
	private Sensor			mAccelerometer = null;

	public FuseSensor(Activity context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null) {
			mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
	}
	public void onResume() {
		if (mDebug) Log.v(LOG_TAG, "++ onResume");
		if (mAccelerometer != null) {
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	public void onPause() {
		if (mDebug) Log.v(LOG_TAG, "++ onPause");
		if (mAccelerometer != null) {
			mSensorManager.unregisterListener(this);
		}
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each value goes in 16.16 fixed point, as the trackball does: 0.5 becomes 32768.
		BiteJni.OnEventMessage(BiteJni.Event_Sensor,
				(int)(event.values[0]*65536.0d),
				(int)(event.values[1]*65536.0d),
				(int)(event.values[2]*65536.0d), null);
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
