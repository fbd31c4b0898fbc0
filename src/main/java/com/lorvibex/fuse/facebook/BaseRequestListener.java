package com.lorvibex.fuse.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Leaves onComplete to FuseFaceBook's own requests and logs what went wrong in the other callbacks.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener
{
	static final String LOG_TAG = "FuseFaceBook";

	@Override
	public void onFacebookError(FacebookError e, Object state)
	{
		Log.e(LOG_TAG, "Request Facebook error", e);
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state)
	{
		Log.e(LOG_TAG, "Request resource not found", e);
	}

	@Override
	public void onIOException(IOException e, Object state)
	{
		Log.e(LOG_TAG, "Request network error", e);
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state)
	{
		Log.e(LOG_TAG, "Request invalid URL", e);
	}
}
