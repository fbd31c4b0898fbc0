package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the old Facebook SDK's request runner: each request is answered at once, on the
 * caller's thread, by the stand-in Graph.
 */
public class AsyncFacebookRunner
{
	public interface RequestListener
	{
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook mFb;

	public AsyncFacebookRunner(Facebook fb)
	{
		mFb = fb;
	}

	public void request(String graphPath, Bundle parameters, RequestListener listener, Object state)
	{
		request(graphPath, parameters, "GET", listener, state);
	}

	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener, Object state)
	{
		// The SDK runs each request on a new thread and calls the listener from there; here the
		// listener runs before request returns.
		listener.onComplete(Graph.answer(mFb.getAccessToken(), graphPath, parameters, httpMethod), state);
	}
}
