package com.lorvibex.fuse;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FuseTelemetryTest
{
	@Test
	public void sessionFollowsStartAndStopAndEventsPairNamesWithValues()
	{
		ActivityController<Fuse> activity = Host.launch();
		Fuse fuse = activity.get();
		fuse.Telemetry_Event("level", new String[] { "b", "a", "c" }, new String[] { "2", "1" });
		fuse.Telemetry_Event("win", new String[] { "a" }, new String[] { "1", "2" });
		fuse.Telemetry_Event("quit", new String[0], new String[] { "1" });
		activity.pause().stop();
		Host.end(Host.task(fuse));

		assertEquals(Arrays.asList("onStartSession(YOUR_FLURRY_API_KEY)", "logEvent(level, {a=1, b=2})", "logEvent(win, {a=1})",
				"logEvent(quit, null)", "onEndSession()"), Host.log("FlurryAgent"));
	}
}
