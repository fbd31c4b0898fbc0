package com.lorvibex.fuse.facebook;

import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Leaves onComplete to FuseFaceBook's own listeners and logs what went wrong in the others.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener
{
	static final String LOG_TAG = "FuseFaceBook";

	@Override
	public void onFacebookError(FacebookError e)
	{
		Log.e(LOG_TAG, "Dialog Facebook error", e);
	}

	@Override
	public void onError(DialogError e)
	{
		Log.e(LOG_TAG, "Dialog error", e);
	}

	@Override
	public void onCancel()
	{
		Log.i(LOG_TAG, "Dialog cancelled");
	}
}
