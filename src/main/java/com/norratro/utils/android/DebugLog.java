/*
 * Sends debug messages and errors to the Android log under one fixed tag.
 */
package com.norratro.utils.android;

import android.util.Log;

/**
 * Debug output of the service package, through android.util.Log under one tag.
 */
public final class DebugLog {

	private static final String TAG = "DebugLog";

	/**
	 * Logs the message at debug level.
	 */
	public static void log(String message) {
		Log.d(TAG, message);
	}

	/**
	 * Logs the throwable with its stack trace at error level.
	 */
	public static void logError(Throwable th) {
		// String.valueOf makes a null throwable log as "null" instead of throwing.
		Log.e(TAG, String.valueOf(th), th);
	}
}
