package com.lorvibex.fuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.EGL14;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainTaskTest
{
	ActivityController<Fuse> controller;
	Fuse fuse;
	MainTask task;
	ShadowSensorManager sensors;

	@Before
	public void launch()
	{
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		sensors = shadowOf(manager);
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller = Host.launch();
		fuse = controller.get();
		task = Host.task(fuse);
	}

	@After
	public void endRenderLoop()
	{
		Host.end(task);
	}

	private FuseEgl egl()
	{
		return Host.field(task.mThread, MainTask.RenderThread.class, "mEgl");
	}

	@Test
	public void pauseReleasesEglAndResumeMakesItCurrentAgain() throws InterruptedException
	{
		Host.showSurface(task, 320, 240);
		Host.await("FuseOnDraw()");
		assertTrue(task.CreateEGL(new int[] { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_NONE }));
		FuseEgl egl = egl();

		// A focus loss pauses input only: EGL stays.
		controller.windowFocusChanged(false);
		Host.await("FuseOnPause(0)");
		synchronized (fuse)
		{
			assertNotSame(EGL14.EGL_NO_SURFACE, egl.mSurface);
		}
		// With the display paused too, focus alone does not resume the loop.
		controller.pause();
		controller.windowFocusChanged(true);
		Thread.sleep(100);
		assertFalse(Host.swipe().contains("FuseOnResume()"));

		controller.resume();
		Host.await("FuseOnResume()");
		assertNotSame(EGL14.EGL_NO_SURFACE, egl.mSurface);

		controller.pause();
		Host.await("FuseOnPause(1)");
		synchronized (fuse)
		{
			assertSame(EGL14.EGL_NO_SURFACE, egl.mSurface);
			assertSame(EGL14.EGL_NO_CONTEXT, egl.mEglContext);
		}
		controller.resume();
		for (int i = 0; i < 100 && egl.mSurface == EGL14.EGL_NO_SURFACE; i++)
			Thread.sleep(20);
		assertNotSame(EGL14.EGL_NO_CONTEXT, egl.mEglContext);
		assertNotSame(EGL14.EGL_NO_SURFACE, egl.mSurface);
	}

	@Test
	public void touchesGoToTheEngineByPointerIdScaledToTheSurface()
	{
		int viewWidth = task.GetView().getMeasuredWidth();
		int viewHeight = task.GetView().getMeasuredHeight();
		Host.showSurface(task, viewWidth / 2, viewHeight / 2);
		int before = Host.swipe().size();

		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[0].id = 0;
		ids[1].id = 3;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 100;
		at[0].y = 60;
		at[1].x = 200;
		at[1].y = 140;
		task.GetView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		task.GetView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		at[1].x = 220;
		task.GetView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		task.GetView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		task.GetView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		task.GetView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		task.GetView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		task.GetView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));

		List<String> touches = Host.swipe(before);
		touches.removeIf(line -> !line.startsWith("OnTouch"));
		assertEquals(Arrays.asList("OnTouchBegin(0, 50, 30)", "OnTouchBegin(3, 100, 70)",
				"OnTouchMove(0, 50, 30)", "OnTouchMove(3, 110, 70)", "OnTouchEnd(3)", "OnTouchEnd(0)",
				"OnTouchBegin(0, 50, 30)", "OnTouchBegin(3, 110, 70)", "OnTouchEnd(0)", "OnTouchEnd(3)"), touches);
	}

	@Test
	public void trackballGoesInFixedPointAndFuseTouchSendsIt()
	{
		long now = SystemClock.uptimeMillis();
		assertFalse(task.GetView().onTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0.5f, -0.25f, 0)));
		assertTrue(Host.swipe().contains("FuseOnEvent(41, 32768, -16384, 5)"));

		assertTrue(FuseTouch.getInstance().onTrackballEvent(3, -2));
		assertTrue(Host.swipe().contains("FuseOnTouch(1073741826, 3, -2, 0)"));
	}

	private static KeyEvent key(int action, int code, int scanCode)
	{
		return new KeyEvent(0, 0, action, code, 0, 0, 0, scanCode);
	}

	@Test
	public void keysGoToTheEngineAndVolumeGoesOnOnlyWhileAudioPlays()
	{
		MainTask.RenderSurface view = task.mRenderSurface;
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 30)));
		assertTrue(view.onKeyUp(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 30)));
		view.onKeyDown(KeyEvent.KEYCODE_UNKNOWN, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN, 200));
		view.onKeyUp(KeyEvent.KEYCODE_UNKNOWN, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_UNKNOWN, 200));
		// Not an R800: BACK goes as BACK whatever its scan code.
		view.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 305));
		assertEquals(Arrays.asList("FuseOnInput(29, 1)", "FuseOnInput(29, 0)", "FuseOnInput(200, 1)", "FuseOnInput(200, 0)",
				"FuseOnInput(4, 1)"), Host.swipe(Host.swipe().indexOf("FuseOnInput(29, 1)")));

		FuseAudio audio = Host.field(task, MainTask.class, "mAudio");
		assertFalse(audio.IsStarted());
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 115)));
		audio.Start();
		assertTrue(audio.IsStarted());
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 115)));
		assertFalse(view.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN, 114)));
		audio.Stop();
		assertFalse(audio.IsStarted());
		assertTrue(view.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN, 114)));
		assertEquals(0, task.sendKeyEvent(KeyEvent.KEYCODE_MENU, true));
		assertTrue(Host.swipe().contains("FuseOnInput(82, 1)"));
	}

	@Test
	public void r800BackGoesByScanCode305Only()
	{
		Host.end(task);
		ShadowBuild.setModel("R800i");
		task = Host.task(Host.launch().get());
		MainTask.RenderSurface view = task.mRenderSurface;
		int before = Host.swipe().size();
		view.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 305));
		view.onKeyUp(KeyEvent.KEYCODE_BACK, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 305));
		view.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 158));
		view.onKeyUp(KeyEvent.KEYCODE_BACK, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 158));
		assertEquals(Arrays.asList("FuseOnInput(305, 1)", "FuseOnInput(305, 0)", "FuseOnInput(4, 1)", "FuseOnInput(4, 0)"),
				Host.swipe(before));
	}

	@Test
	public void keyboardOrNavigationShownOrHiddenGoesToTheEngine()
	{
		Configuration config = new Configuration(fuse.getResources().getConfiguration());
		config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
		config.navigationHidden = Configuration.NAVIGATIONHIDDEN_YES;
		fuse.onConfigurationChanged(config);
		int before = Host.swipe().size();

		config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
		fuse.onConfigurationChanged(config);
		config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
		fuse.onConfigurationChanged(config);
		config.navigationHidden = Configuration.NAVIGATIONHIDDEN_NO;
		fuse.onConfigurationChanged(config);
		fuse.onConfigurationChanged(config);
		assertEquals(Arrays.asList("FuseOnEvent(45, 0, 1, 0)", "FuseOnEvent(45, 0, 0, 0)", "FuseOnEvent(45, 0, 1, 0)"),
				Host.swipe(before));
	}

	@Test
	public void displaySizeCanvasAndEglGoThroughTheHolderAndFuseEgl() throws InterruptedException
	{
		Host.showSurface(task, 320, 240);
		RecordingHolder holder = new RecordingHolder();
		task.mSurfaceHolder = holder;

		task.setDispParams(400, 240);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("400x240", holder.size);
		task.setDispParams(0, 240);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("layout", holder.size);

		holder.canvasWidth = 320;
		Canvas canvas = task.displayLockCanvas();
		assertSame(holder.canvas, canvas);
		task.displayUnlockCanvas();
		assertEquals(1, holder.posts);
		// A canvas narrower than the surface is posted back at once.
		holder.canvasWidth = 200;
		assertNull(task.displayLockCanvas());
		assertEquals(2, holder.posts);

		assertTrue(task.CreateEGL(new int[] { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_NONE }));
		assertNotSame(EGL14.EGL_NO_SURFACE, egl().mSurface);
		assertTrue(task.onUpdateDisplay());
	}

	@Test
	public void accelerometerReadingsReachTheEngineUntilPause()
	{
		Sensor accelerometer = sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0.5f, -1f, 9.75f }).build());
		assertTrue(Host.swipe().contains("OnEventMessage(4, 32768, -65536, 638976, null)"));

		controller.pause();
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1f, 2f, 3f }).build());
		assertFalse(Host.swipe().contains("OnEventMessage(4, 65536, 131072, 196608, null)"));
	}

	/** A holder that records what the display asks of it. */
	static class RecordingHolder implements SurfaceHolder
	{
		String size;
		int canvasWidth;
		Canvas canvas;
		int posts;

		public void setFixedSize(int width, int height) { size = width + "x" + height; }
		public void setSizeFromLayout() { size = "layout"; }
		public Canvas lockCanvas()
		{
			canvas = new Canvas(Bitmap.createBitmap(canvasWidth, 240, Bitmap.Config.ARGB_8888));
			return canvas;
		}
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		public void unlockCanvasAndPost(Canvas posted) { assertSame(canvas, posted); posts++; }
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		public Rect getSurfaceFrame() { return null; }
		public Surface getSurface() { return null; }
	}
}
