package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the APK expansion downloader's client side: it only decides whether the download
 * service has to run.
 */
public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	/**
	 * NO_DOWNLOAD_REQUIRED when the app's OBB folder (Android/obb/<package> on external storage) holds
	 * the main expansion file for its version (main.<versionCode>.<package>.obb); else starts
	 * serviceClass and answers DOWNLOAD_REQUIRED.
	 */
	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
			throws NameNotFoundException
	{
		String packageName = context.getPackageName();
		PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		File main = new File(obb, "main." + info.versionCode + "." + packageName + ".obb");
		// The library decides from its own download records and can also answer that a licence
		// check is needed; this stub only looks for the main file.
		if (main.isFile())
			return NO_DOWNLOAD_REQUIRED;
		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}
}
