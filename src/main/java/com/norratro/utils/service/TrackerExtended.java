package com.norratro.utils.service;

import android.content.Context;

/**
 * A tracker that tells AnalyticsService what it takes. Such a tracker is given its context with
 * the first flag, and only such trackers get purchases of coins and crash logs.
 */
interface TrackerExtended extends Tracker {

	/**
	 * Given once, when the trackers are loaded at the first start. first is true when that start
	 * came from setContext2, false when it came from a root tag or a lock.
	 */
	void setContext(Context context, boolean first);

	/**
	 * Whether the tracker gets the "launch" event on a game launch.
	 */
	boolean isLaunchGame();

	/**
	 * Whether the tracker gets the full PurchaseInfo of a coin purchase.
	 */
	boolean isFullTrackPurchaseCoin();

	/**
	 * Whether the tracker gets the unit count of a coin purchase instead of the coin amount.
	 */
	boolean isUseCoinId();

	/**
	 * Whether the tracker gets crash logs.
	 */
	boolean isCrashLog();

	/**
	 * A coin purchase with its full record.
	 */
	void trackPurchaseCoin(String state, com.norratro.purchase.PurchaseInfo info);
}
