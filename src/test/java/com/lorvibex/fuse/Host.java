package com.lorvibex.fuse;

import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part in the tests: builds Fuse as Android does, gives its render surface what Android
 * would, and reads what reached the engine stand-in from its "Swipe" log.
 */
final class Host
{
	private Host()
	{
	}

	/** Fuse through create, start, resume and visible. */
	static ActivityController<Fuse> launch()
	{
		return Robolectric.buildActivity(Fuse.class).setup();
	}

	static MainTask task(Fuse fuse)
	{
		return field(fuse, Fuse.class, "mMainTask");
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, Class<?> type, String name)
	{
		try
		{
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** surfaceCreated, then surfaceChanged with the given size, as Android calls them. */
	static void showSurface(MainTask task, int width, int height)
	{
		task.mRenderSurface.surfaceCreated(task.mSurfaceHolder);
		task.mRenderSurface.surfaceChanged(task.mSurfaceHolder, PixelFormat.RGBA_8888, width, height);
	}

	static List<String> swipe()
	{
		return log("Swipe");
	}

	/** The engine's lines from index from on. */
	static List<String> swipe(int from)
	{
		List<String> lines = swipe();
		return new ArrayList<String>(lines.subList(from, lines.size()));
	}

	static List<String> log(String tag)
	{
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		return lines;
	}

	/** Waits for the render thread to bring the line to the engine. */
	static void await(String line) throws InterruptedException
	{
		for (int i = 0; i < 250 && !swipe().contains(line); i++)
			Thread.sleep(20);
		assertTrue(line + " in " + swipe(), swipe().contains(line));
	}

	/** The engine's quit: a BACK release makes FuseOnDraw answer 2, which ends the render loop. */
	static void quit(MainTask task) throws InterruptedException
	{
		task.sendKeyEvent(4, false);
		task.mThread.join(5000);
	}

	/** Ends the render loop as the surface's detach does, so no render thread runs on. */
	static void end(MainTask task)
	{
		task.mThread.requestExitAndWait();
	}
}
