package com.norratro.core;

/**
 * Folders of the app, set by the start.
 */
public final class Paths {

	/**
	 * The app's data folder, ending in "/".
	 */
	public static String dataDir;
}
