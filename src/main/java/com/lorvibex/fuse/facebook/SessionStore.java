package com.lorvibex.fuse.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook session's access token and expiry in the app's SharedPreferences, so a later
 * launch can use the session without logging in again.
 */
public class SessionStore
{
	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";

	public static boolean save(Facebook session, Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getAccessToken());
		editor.putLong(EXPIRES, session.getAccessExpires());
		return editor.commit();
	}

	/**
	 * Puts the stored token and expiry into the session, and answers whether it is then valid. With
	 * nothing stored, the session is left with no token.
	 */
	public static boolean restore(Facebook session, Context context)
	{
		SharedPreferences stored = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		session.setAccessToken(stored.getString(TOKEN, null));
		session.setAccessExpires(stored.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context)
	{
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
