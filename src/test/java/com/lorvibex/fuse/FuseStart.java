package com.lorvibex.fuse;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the app with Robolectric as the Android host, in a JVM of its own (README). It
 * does the host's part and no more; Fuse.onDestroy ends the process itself.
 */
@RunWith(RobolectricTestRunner.class)
public class FuseStart
{
	@Test
	public void run() throws InterruptedException
	{
		ShadowLog.stream = System.out;
		ActivityController<Fuse> controller = Robolectric.buildActivity(Fuse.class).create().start().resume().visible();
		Fuse fuse = controller.get();
		MainTask task = Host.task(fuse);
		View view = task.GetView();
		Host.showSurface(task, view.getMeasuredWidth(), view.getMeasuredHeight());
		Thread.sleep(100);

		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 16, MotionEvent.ACTION_MOVE, 50, 70, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 32, MotionEvent.ACTION_UP, 50, 70, 0));
		view.requestFocus();
		fuse.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		fuse.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		while (!fuse.isFinishing())
			Thread.sleep(20);
		controller.pause().stop().destroy();
	}
}
