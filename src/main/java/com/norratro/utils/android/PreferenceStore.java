/*
 * Reads and writes single string values in a named private SharedPreferences file, opening that
 * file on each call.
 */
package com.norratro.utils.android;

import android.content.Context;

/**
 * Strings kept in the app's SharedPreferences of the given name.
 */
public final class PreferenceStore {

	//**********************************************
	/**
	 * The stored value, or "" when the key is absent.
	 */
	public static String getString(Context context, String key, String prefsName)
	{
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "");
	}

	//**********************************************
	public static void putString(Context context, String key, String value, String prefsName)
	{
		// commit writes before returning, so a getString right after this sees the new value.
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
