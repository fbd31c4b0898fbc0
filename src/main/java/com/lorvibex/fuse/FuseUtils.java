package com.lorvibex.fuse;

import android.app.Activity;

/**
 * Handed to the engine by FuseOnInit, with the activity it works for.
 */
public class FuseUtils {
	Activity mContext = null;

	public FuseUtils(Activity context) {
		mContext = context;
	}
}
