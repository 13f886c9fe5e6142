package com.norratro.sns;

/**
 * Told when the footer resources have been loaded.
 */
public interface PageLoadListener {

	/**
	 * The footer resources are ready. It may be called on a background thread.
	 */
	void onResourcesReady();
}
