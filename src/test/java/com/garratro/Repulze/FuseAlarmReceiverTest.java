package com.garratro.Repulze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FuseAlarmReceiverTest
{
	@Test
	public void alarmStartsTheDownloadServiceOnlyWhileTheExpansionFileIsMissing() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(app, FuseAlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FuseDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
		File main = new File(obb, "main." + version + "." + app.getPackageName() + ".obb");
		assertTrue(obb.mkdirs());
		assertTrue(main.createNewFile());
		app.sendBroadcast(new Intent(app, FuseAlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
