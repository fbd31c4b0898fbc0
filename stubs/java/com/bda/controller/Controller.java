package com.bda.controller;

import android.content.Context;
import android.os.Handler;

import java.util.function.Consumer;

/**
 * Stand-in for the MOGA game controller's client: no device and no controller service. The device's
 * side is played through connect, disconnect, key and moveStick; their events reach the listener on
 * its handler, and none between onPause and onResume or after exit.
 */
public class Controller
{
	public static final int STATE_CURRENT_PRODUCT_VERSION = 4;
	public static final int ACTION_VERSION_MOGA = 0;
	public static final int ACTION_VERSION_MOGAPRO = 1;

	private ControllerListener mListener = null;
	private Handler mHandler = null;
	private boolean mPaused = false;
	private int mProductVersion = ACTION_VERSION_MOGA;

	private Controller()
	{
	}

	public static Controller getInstance(Context context)
	{
		return new Controller();
	}

	public boolean init()
	{
		return true;
	}

	public void setListener(ControllerListener listener, Handler handler)
	{
		mListener = listener;
		mHandler = handler;
	}

	public void onPause()
	{
		mPaused = true;
	}

	public void onResume()
	{
		mPaused = false;
	}

	public void exit()
	{
		mListener = null;
		mHandler = null;
	}

	/** STATE_CURRENT_PRODUCT_VERSION answers the connected controller's product version. */
	public int getState(int state)
	{
		return state == STATE_CURRENT_PRODUCT_VERSION ? mProductVersion : 0;
	}

	/* The device's side */

	public void connect(int productVersion)
	{
		mProductVersion = productVersion;
		final StateEvent event = new StateEvent(StateEvent.STATE_CONNECTION, StateEvent.ACTION_CONNECTED);
		send(listener -> listener.onStateEvent(event));
	}

	public void disconnect()
	{
		final StateEvent event = new StateEvent(StateEvent.STATE_CONNECTION, StateEvent.ACTION_DISCONNECTED);
		send(listener -> listener.onStateEvent(event));
	}

	public void key(int action, int keyCode)
	{
		final KeyEvent event = new KeyEvent(action, keyCode);
		send(listener -> listener.onKeyEvent(event));
	}

	public void moveStick(float x, float y)
	{
		final MotionEvent event = new MotionEvent(x, y);
		send(listener -> listener.onMotionEvent(event));
	}

	private void send(final Consumer<ControllerListener> event)
	{
		final ControllerListener listener = mListener;
		if (mPaused || listener == null)
			return;
		mHandler.post(() -> event.accept(listener));
	}
}
