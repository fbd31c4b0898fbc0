package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * Stand-in for the old Facebook SDK's session: no network and no sign-in dialog. authorize signs in
 * at once with a new token from the stand-in Graph; logout revokes it there.
 */
public class Facebook
{
	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";

	/** How long an issued token lasts: 60 days. */
	static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

	public interface DialogListener
	{
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public Facebook(String appId)
	{
		mAppId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener)
	{
		// Signs in before returning, with no dialog; the SDK shows a sign-in dialog or single
		// sign-on screen and calls the listener only after the user acts.
		setAccessToken(Graph.issueToken(mAppId));
		setAccessExpires(System.currentTimeMillis() + TOKEN_LIFETIME);
		Bundle values = new Bundle();
		values.putString(TOKEN, mAccessToken);
		values.putString(EXPIRES, String.valueOf(mAccessExpires));
		listener.onComplete(values);
	}

	/** A token, and an expiry not passed yet (0 is a token that never expires). */
	public boolean isSessionValid()
	{
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

	public void setAccessToken(String token)
	{
		mAccessToken = token;
	}

	public long getAccessExpires()
	{
		return mAccessExpires;
	}

	public void setAccessExpires(long time)
	{
		mAccessExpires = time;
	}

	public void logout(Context context) throws IOException
	{
		Graph.revokeToken(mAccessToken);
		setAccessToken(null);
		setAccessExpires(0);
	}
}
