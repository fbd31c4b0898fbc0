package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Flurry analytics agent: it sends nothing anywhere, and logs the session's start
 * and end and each event, under the tag "FlurryAgent", so what the app sent can be read.
 */
public final class FlurryAgent
{
	static final String LOG_TAG = "FlurryAgent";

	private FlurryAgent()
	{
	}

	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(LOG_TAG, "onStartSession(" + apiKey + ")");
	}

	public static void onEndSession(Context context)
	{
		Log.i(LOG_TAG, "onEndSession()");
	}

	/** The parameters are logged sorted by name, or as null. */
	public static void logEvent(String eventId, Map<String, String> parameters)
	{
		Log.i(LOG_TAG, "logEvent(" + eventId + ", " + (parameters == null ? null : new TreeMap<String, String>(parameters)) + ")");
	}
}
