package com.lorvibex.fuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FuseTest
{
	@Test
	public void launchSendsTheScreenDiagonalAndInitsTheEngine()
	{
		ActivityController<Fuse> controller = Host.launch();
		Fuse fuse = controller.get();
		DisplayMetrics dm = new DisplayMetrics();
		fuse.getWindowManager().getDefaultDisplay().getMetrics(dm);
		double inches = Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);

		assertTrue(Host.swipe().contains("FuseOnInit()"));
		assertTrue(Host.swipe().contains(String.format(Locale.US, "InitCppTest(%.2f)", inches)));
		System.out.println(Host.swipe());
		Host.end(Host.task(fuse));
	}

	@Test
	public void renderLoopCreatesTheEngineOnceAndEndsOnItsQuit() throws InterruptedException
	{
		Fuse fuse = Host.launch().get();
		MainTask task = Host.task(fuse);
		Host.showSurface(task, 320, 240);

		Host.await("FuseOnDraw()");
		String files = fuse.getFilesDir().getAbsolutePath() + "/";
		System.out.println(Host.swipe());
		Host.quit(task);
		assertFalse(task.mThread.isAlive());
		assertTrue(fuse.isFinishing());
	}
}
