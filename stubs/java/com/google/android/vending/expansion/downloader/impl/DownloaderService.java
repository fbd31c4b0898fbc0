package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the APK expansion downloader's service. The download rests on the Play licence
 * server, which alone gives the expansion file's address; here that licence check always refuses,
 * so the service stops itself with nothing downloaded.
 */
public abstract class DownloaderService extends Service
{
	static final String LOG_TAG = "DownloaderService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.w(LOG_TAG, "Licence check refused: no expansion file to download");
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
