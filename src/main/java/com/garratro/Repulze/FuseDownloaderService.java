package com.garratro.Repulze;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion-file download service, which FuseAlarmReceiver restarts while the download is
 * still needed.
 */
public class FuseDownloaderService extends DownloaderService
{
}
