package com.bda.controller;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the MOGA game controller's client: no device and no controller service. The device's
 * side is played through connect, disconnect, key and moveStick; their events reach the listener on
 * its handler, and none between onPause and onResume or after exit.
 */
public class Controller
{
	public static final int STATE_CURRENT_PRODUCT_VERSION = 4;
	public static final int ACTION_VERSION_MOGA = 0;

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
		send(new StateEvent(StateEvent.STATE_CONNECTION, StateEvent.ACTION_CONNECTED));
	}

	public void disconnect()
	{
		send(new StateEvent(StateEvent.STATE_CONNECTION, StateEvent.ACTION_DISCONNECTED));
	}

	public void key(int action, int keyCode)
	{
		send(new KeyEvent(action, keyCode));
	}

	public void moveStick(float x, float y)
	{
		send(new MotionEvent(x, y));
	}

	private void send(final Object event)
	{
		final ControllerListener listener = mListener;
		if (mPaused || listener == null)
			return;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (event instanceof KeyEvent)
					listener.onKeyEvent((KeyEvent) event);
				else if (event instanceof MotionEvent)
					listener.onMotionEvent((MotionEvent) event);
				else
					listener.onStateEvent((StateEvent) event);
			}
		});
	}
}
