// Stand-in for com.apsalar.sdk.c, the entry class of the Apsalar analytics SDK that
// TrackerGgeeApsalar calls. No package registry serves that SDK, so this plain class takes its
// place: it keeps whether a session is open and logs each call with its arguments (the secret
// masked) under the tag "Apsalar". Nothing is sent anywhere.
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class c {

	private static final String TAG = "Apsalar";

	private static boolean sessionOpen = false;

	/**
	 * Whether a session was started and not ended since.
	 */
	public static boolean isSessionOpen() {
		return sessionOpen;
	}

	/**
	 * Only logs. TrackerGgeeApsalar passes its long root tag as both arguments before a session
	 * starts or restarts.
	 */
	public static void a(String first, String second) {
		Log.d(TAG, "a(" + first + "," + second + ")");
	}

	/**
	 * Starts a session with the key and secret.
	 */
	public static void a(Context context, String key, String secret) {
		sessionOpen = true;
		Log.d(TAG, "a(" + context + "," + key + ",***)");
	}

	/**
	 * Restarts the session, after the root tag or key changed.
	 */
	public static void b(Context context, String key, String secret) {
		sessionOpen = true;
		Log.d(TAG, "b(" + context + "," + key + ",***)");
	}

	/**
	 * Ends the session.
	 */
	public static void a() {
		sessionOpen = false;
		Log.d(TAG, "a()");
	}

	/**
	 * One event with its attributes.
	 */
	public static void a(String event, JSONObject attributes) {
		Log.d(TAG, "a(" + event + "," + attributes + ")");
	}
}
