/*
 * Defines what each analytics back end must accept: a context, a root tag, attributes, events,
 * page views and purchases. start and stop have default bodies that only forward to setRootTag and
 * stopSession. A tracker therefore overrides them only when starting or stopping needs more than
 * that.
 */
package com.norratro.utils.service;

import android.content.Context;

/**
 * One analytics back end. AnalyticsService loads each by class name, starts and stops it on its
 * own thread and hands it every page view, event and purchase while started.
 */
interface Tracker {

	/**
	 * Whether AnalyticsService's start and stop tasks run start and stop. True unless a tracker
	 * says otherwise.
	 */
	default boolean isThreadMode() {
		return true;
	}

	/**
	 * Runs on the tracker's start thread: sets the root tag of the current user.
	 */
	default void start(String rootTag) {
		setRootTag(rootTag);
	}

	/**
	 * Runs on the tracker's stop thread: ends the session.
	 */
	default void stop() {
		// The default stop only ends the session; it neither dispatches pending data nor clears
		// the root tag.
		stopSession();
	}

	/**
	 * The app context, given once when the tracker is loaded.
	 */
	void setContext(Context context);

	/**
	 * The tag of the current user, under which the tracker reports.
	 */
	void setRootTag(String rootTag);

	/**
	 * Sends what is pending.
	 */
	void dispatch();

	/**
	 * Ends the session.
	 */
	void stopSession();

	/**
	 * One attribute for the event being sent, with its value formatted by attrvalue. global is true
	 * for the service's own attributes, false for the game's.
	 */
	void setAttributeInt(boolean global, int tag, String attrId, ValueFormatter attrvalue, int valueint);

	/**
	 * One attribute for the event being sent. global is true for the service's own attributes,
	 * false for the game's.
	 */
	void setAttributeString(boolean global, int tag, String attrId, String value);

	void trackEvent(String event);

	void trackEventWithString(String event, String value);

	void trackPageView(String pageTag);

	/**
	 * A coin purchase of unit coins (or of the coin id, for trackers that use it).
	 */
	void trackPurchaseCoin(String state, int unit, String memo);

	/**
	 * An item bought for coins.
	 */
	void trackPurchaseItem(String state, String itemId, int unit, int coin, String memo);
}
