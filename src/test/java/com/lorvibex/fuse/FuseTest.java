package com.lorvibex.fuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuseTest
{
	@Test
	public void launchSendsTheScreenDiagonalAndInitsTheEngine()
	{
		Fuse fuse = Host.launch().get();
		DisplayMetrics dm = fuse.getResources().getDisplayMetrics();
		double inches = Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);

		assertTrue(Host.swipe().contains("FuseOnInit()"));
		assertTrue(Host.swipe().contains(String.format(Locale.US, "InitCppTest(%.2f)", inches)));
		Host.end(Host.task(fuse));
	}

	@Test
	public void renderLoopCreatesTheEngineOnceAndEndsOnItsQuit() throws InterruptedException
	{
		Fuse fuse = Host.launch().get();
		MainTask task = Host.task(fuse);
		Host.showSurface(task, 320, 240);
		Host.await("FuseOnDraw()");
		task.mRenderSurface.surfaceChanged(task.mSurfaceHolder, 0, 300, 200);
		Host.await("FuseOnResize(300, 200)");

		String files = fuse.getFilesDir().getAbsolutePath() + "/";
		String create = "FuseOnCreate(null, " + files + ", robolectric, 35, Android, 320, 240)";
		assertEquals(Host.swipe().indexOf("FuseOnResize(320, 240)") + 1, Host.swipe().indexOf(create));
		assertEquals(Host.swipe().indexOf(create) + 1, Host.swipe().indexOf("FuseOnEvent(45, 0, 0, 0)"));
		assertEquals(1, Host.swipe().stream().filter(line -> line.startsWith("FuseOnCreate")).count());

		Host.quit(task);
		assertFalse(task.mThread.isAlive());
		assertTrue(fuse.isFinishing());
	}

	@Test
	public void renderLoopEndsWithoutDrawingWhenTheEngineFailsToCreate() throws Exception
	{
		Fuse fuse = Host.launch().get();
		MainTask task = Host.task(fuse);
		File files = fuse.getFilesDir();
		// The engine keeps its saves in the files folder, and its create fails where that is no folder.
		assertTrue(files.delete() && files.createNewFile());
		Host.showSurface(task, 320, 240);
		task.mThread.join(2000);
		Host.end(task);

		assertFalse(Host.swipe().contains("FuseOnDraw()"));
		assertTrue(fuse.isFinishing());
	}
}
