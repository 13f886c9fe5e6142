/*
 * Sends tracking events through static calls on c from the imported com.apsalar.sdk package, but
 * only once a session is set up. Configuration comes through setContext, setRootTag and setKey in
 * any order; each may call setupSession, which marks the tracker valid once a context, a long root
 * tag and a non-empty key and secret are all present, and no event is sent before that. Each event
 * is named "<short root tag>/<event tag>" and carries a JSONObject that _trackEvent builds in
 * mAttr, passes to TrackerHelper.applyAttributes, sends, then drops. stopSession sends a final
 * "quit" page view if a page was tracked and marks the tracker invalid, after which setup can run
 * again. Every is* flag returns false and the Activity hooks do nothing.
 */
package com.norratro.utils.service;

import android.app.Activity;
import android.content.Context;

import com.apsalar.sdk.c;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.noProguardInterface;

import org.json.JSONObject;

final class TrackerGgeeApsalar implements noProguardInterface, Tracker, TrackerExtended {

	private static final String TrackingKey    = "";	// Key
	private static final String TrackingSecret = "";	// Secret

	private static final String GLOBAL_EVENT_PREFIX = "global.";
	private static final String PAGE_EVENT_PREFIX   = "page/";
	private static final String PAGE_QUIT = "quit";

	@Override
	public boolean isUseCoinId()            { return false; }
	@Override
	public boolean isFullTrackPurchaseCoin(){ return false; }
	@Override
	public boolean isCrashLog()             { return false; }
	public boolean isInstallReferrer()      { return false; }
	public boolean isInitialStartup()       { return false; }
	public boolean isActivityLifecycle()    { return false; }
	@Override
	public boolean isLaunchGame()           { return false; }

	public void onStart(Activity activity)   { }
	public void onResume(Activity activity)  { }
	public void onPause(Activity activity)   { }
	public void onStop(Activity activity)    { }
	public void onDestroy(Activity activity) { }
	public void onCreate(Activity activity)  { }

	// Session management

	private String mSessionKey    = TrackingKey;
	private String mSessionSecret = TrackingSecret;
	private Context mContext = null;
	/**
	 * Becomes true only in setupSession, after context, long root tag, key and secret were
	 * checked, and false only in stopSession; setRootTag relies on mLongRootTag being non-null
	 * whenever this is true.
	 */
	private boolean mIsValid = false;

	// Root tag management

	private String mLongRootTag  = null;
	/**
	 * Derived from mLongRootTag by createShortRootTag and used as the prefix of every event name.
	 */
	private String mShortRootTag = null;

	// Event tracking

	private String mPageName = null;
	/**
	 * Non-null only inside _trackEvent, between its creation and the reset after sending, so
	 * _setAttribute writes into the event being built.
	 */
	private JSONObject mAttr = null;

	private static final String ATTR_VALUE            = "value";
	private static final String ATTR_REVENUE_ITEM_NAME = "name";
	private static final String ATTR_REVENUE_COIN     = "coin";
	private static final String ATTR_REVENUE_ITEM     = "item";

	//**********************************************
	static final String removeTailDot(final String tag)
	{
		String newtag = tag;
		int length = newtag.length();
		// Strips trailing dots one at a time: "a.b.." becomes "a.b." then "a.b", where the last
		// dot is no longer at the end. A tag of only dots ends as "" through the length-1 branch,
		// and "" or a tag ending in another character comes back unchanged. A null tag throws, so
		// callers check for null first.
		for (;;) {
			int index = newtag.lastIndexOf('.');
			if (index == -1 || index != length - 1)
				break;
			if (length == 1) {
				newtag = "";
				break;
			}
			newtag = newtag.substring(0, --length);
		}
		return newtag;
	}

	//**********************************************
	// ex)
	//    key              new
	//    jp.ne.hogehoge   hogeh
	//    e.f.node         node
	//    xxxxxxyyy        xxxxx
	static final String createShortRootTag(final String newtag)
	{
		if (newtag == null) { return null; }
		String tag = removeTailDot(newtag);			// 一応末尾の'.'を除去

		final int LIMIT_LEN = 5;
		int len = tag.length();
		if (len == 0) { return "unknown"; }			// 長さが0なら名前無しとみなす

		int startIndex;
		// Takes up to five characters after the last dot, or from the start if there is none:
		// "a.b." is trimmed to "a.b" and gives "b". Because trailing dots are gone, the last dot
		// is never the final character, so the substring is never empty.
		int dotIndex = tag.lastIndexOf('.');
		if (dotIndex == -1) {
			startIndex = 0;
		} else {
			startIndex = dotIndex + 1;
		}
		int newlen = len - startIndex;
		if (newlen > LIMIT_LEN) {
			newlen = LIMIT_LEN;
		}
		return tag.substring(startIndex, startIndex + newlen);
	}

	//**********************************************
	private void setupSession()
	{
		try {
			DebugLog.log("setupSession() Key=" + mSessionKey);

			// The first setup needs all four values; once valid, each later call passes the
			// current root tag, key and secret to c.a and c.b without checking them again.
			if (!mIsValid) {
				if (mContext != null && mLongRootTag != null && !mSessionKey.equals("") && !mSessionSecret.equals("")) {
					c.a(mLongRootTag, mLongRootTag);
					c.a(mContext, mSessionKey, mSessionSecret);
					mIsValid = true;

					DebugLog.log(".. setupSession() success");
				}
			} else {
				c.a(mLongRootTag, mLongRootTag);
				c.b(mContext, mSessionKey, mSessionSecret);
			}
		} catch (Throwable e) {
			DebugLog.logError(e);
		}

		// Root/Key/Secretが変更されたらPageTrackingは破棄
		mPageName = null;
	}

	//**********************************************
	public void setKey(final String key, final String secret)
	{
		// Setup is skipped only when already valid with the same key and secret; before that,
		// every call stores the values and retries setup.
		if (mIsValid && mSessionKey.equals(key) && mSessionSecret.equals(secret))
			return;

		mSessionKey = key;
		mSessionSecret = secret;

		setupSession();
	}

	@Override
	public void setContext(final Context context)
	{
		// Once valid, a new context is ignored, so the one present at first setup stays in use
		// until stopSession clears validity.
		if (!mIsValid) {
			this.mContext = context;
			setupSession();
		}
	}

	// ever に関係なくsetContext(Context)を呼び出す
	@Override
	public void setContext(final Context context, boolean ever)
	{
		setContext(context);
	}

	@Override
	public void setRootTag(final String newLongRootTag)
	{
		// The same tag while valid is a no-op; otherwise both tags are recomputed before setup,
		// e.g. "com.sample.game" stores the short tag "game".
		if (mIsValid && mLongRootTag.equals(newLongRootTag))
			return;

		mLongRootTag  = newLongRootTag;
		mShortRootTag = createShortRootTag(mLongRootTag);

		setupSession();
	}

	@Override
	public void dispatch()
	{
		// Only writes a debug line, and only when valid; nothing is sent.
		if (!mIsValid)
			return;

		try {
			DebugLog.log("dispatch()");
		} catch (Throwable e) {
			DebugLog.logError(e);
		}
	}

	@Override
	public void stopSession()
	{
		if (!mIsValid)
			return;

		try {
			DebugLog.log("stopSession()");

			// The quit view goes out while the session is still valid and sets mPageName to
			// "quit", which the next setup resets.
			if (mPageName != null) {
				trackPageView(PAGE_QUIT);
			}

			c.a();

			// If anything before this throws, the tracker stays valid.
			mIsValid = false;
		} catch (Throwable e) {
			DebugLog.logError(e);
		}
	}

	//**********************************************
	@Override
	public void setAttributeInt(boolean global, int tag, String attrId, ValueFormatter attrvalue, int valueint)
	{
		_setAttribute(global, tag, attrId, attrvalue.format(valueint));
	}

	@Override
	public void setAttributeString(boolean global, int tag, String attrId, String valuestr)
	{
		_setAttribute(global, tag, attrId, valuestr);
	}

	private void _setAttribute(boolean global, int tag, String attrId, String valuestr)
	{
		try {
			if (!mIsValid)
				return;

			DebugLog.log("setAttribute(" + global + "," + tag + "," + attrId + "," + valuestr + ")");
			String key = attrId;
			// Non-global attributes get a "user/" prefix, so attrId "level" is stored as
			// "user/level"; the tag argument is only logged.
			if (!global) {
				key = "user/" + attrId;
			}
			mAttr.put(key, valuestr);
		} catch (Throwable e) {
			DebugLog.logError(e);
		}
	}

	//**********************************************
	@Override
	public void trackPurchaseCoin(String itemName, int uid, String tag)
	{
		// Only uid is sent, as the "coin" attribute of a purchase_coin event; itemName and tag are
		// not used.
		_trackEvent("purchase_coin", ATTR_REVENUE_COIN, Integer.toString(uid));
	}

	@Override
	public void trackPurchaseCoin(String itemName, com.norratro.purchase.PurchaseInfo tag)
	{
		// NO-OP
	}

	//**********************************************
	@Override
	public void trackEvent(String eventTag)
	{
		_trackEvent(eventTag, null, null);
	}

	//**********************************************
	public void trackEventWithInt(String eventTag, ValueFormatter value, int valueid)
	{
		// The caller's ValueFormatter turns valueid into the string stored under "value".
		_trackEvent(eventTag, ATTR_VALUE, value.format(valueid));
	}

	//**********************************************
	@Override
	public void trackEventWithString(String eventTag, String value)
	{
		_trackEvent(eventTag, ATTR_VALUE, value);
	}

	//**********************************************
	private void _trackEvent(String eventTag, String propName, String propValue)
	{
		try {
			if (mIsValid) {
				DebugLog.log("trackEvent(" + eventTag + "," + propName + "," + propValue + ")");

				// Clear previous attribute
				mAttr = new JSONObject();
				// An attribute is added only when both name and value are non-null, so trackEvent
				// starts from an empty object.
				if (propName != null && propValue != null) {
					mAttr.put(propName, propValue);
				}
				TrackerHelper.applyAttributes(this);
				// With short tag "game", trackEvent("login") is sent as "game/login".
				c.a(mShortRootTag + "/" + eventTag, mAttr);
			}
		} catch (Throwable e) {
			DebugLog.logError(e);
		}
		// The reset runs even when invalid or after an exception, so attributes never carry over
		// to the next event.
		mAttr = null;
	}

	//**********************************************
	private void _trackEvent(String eventTag, String propName1, String propValue1, String propName2, String propValue2)
	{
		try {
			if (mIsValid) {
				DebugLog.log("trackEvent(" + eventTag + "," + propName1 + "," + propValue1 + "," + propName2 + "," + propValue2 + ")");

				// Clear previous attribute
				mAttr = new JSONObject();
				// Same steps as the single-attribute version, with each of the two pairs added
				// only when both its parts are non-null.
				if (propName1 != null && propValue1 != null) {
					mAttr.put(propName1, propValue1);
				}
				if (propName2 != null && propValue2 != null) {
					mAttr.put(propName2, propValue2);
				}
				TrackerHelper.applyAttributes(this);
				c.a(mShortRootTag + "/" + eventTag, mAttr);
			}
		} catch (Throwable e) {
			DebugLog.logError(e);
		}
		mAttr = null;
	}

	//**********************************************
	@Override
	public void trackPageView(String pageTag)
	{
		_trackEvent(PAGE_EVENT_PREFIX + pageTag, null, null);
		// This runs even when not valid, so a page tracked before setup is remembered until
		// setupSession resets it; "title" is sent as "<short tag>/page/title".
		mPageName = pageTag;	// ページ名をセット
	}

	//**********************************************
	@Override
	public void trackPurchaseItem(String itemId, String reserved, int uid, int price, String currency)
	{
		// uid goes under "item" and itemId under "name"; reserved, price and currency are not
		// sent.
		_trackEvent("purchase_item", ATTR_REVENUE_ITEM, Integer.toString(uid), ATTR_REVENUE_ITEM_NAME, itemId);
	}
}
