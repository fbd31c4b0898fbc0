package com.bda.controller;

/**
 * Stand-in for the MOGA controller's motion event: the left stick's position.
 */
public class MotionEvent
{
	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;

	private final float mX;
	private final float mY;

	public MotionEvent(float x, float y)
	{
		mX = x;
		mY = y;
	}

	public float getAxisValue(int axis)
	{
		switch (axis)
		{
			case AXIS_X:
				return mX;
			case AXIS_Y:
				return mY;
			default:
				return 0;
		}
	}
}
