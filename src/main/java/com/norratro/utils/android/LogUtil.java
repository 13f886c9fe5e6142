/*
 * Wraps android.util.Log at debug, info and error level with a fixed tag, so callers pass only the
 * message.
 */
package com.norratro.utils.android;

import android.util.Log;

/**
 * Writes the app's log lines through android.util.Log under one tag.
 */
public final class LogUtil {

	/** The tag of every line. */
	private static final String TAG = "LogUtil";

	//**********************************************
	public static void debug(String msg)
	{
		Log.d(TAG, msg);
	}

	//**********************************************
	public static void info(String msg)
	{
		Log.i(TAG, msg);
	}

	//**********************************************
	public static void error(String msg)
	{
		// Logs at error level without a throwable; callers that have one put its text into the
		// message, as FooterResManager does.
		Log.e(TAG, msg);
	}
}
