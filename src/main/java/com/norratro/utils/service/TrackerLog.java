/*
 * Sends nothing and only writes each configuration and tracking call with its arguments to
 * DebugLog, so the order and values of a caller's calls show in the debug output. No state is
 * kept, so calls may come in any order and none depends on another. Every is* flag returns false,
 * the Activity lifecycle hooks are empty, and the PurchaseInfo overload of trackPurchaseCoin does
 * nothing.
 */
package com.norratro.utils.service;

import android.app.Activity;
import android.content.Context;

import com.norratro.utils.android.DebugLog;
import com.norratro.utils.noProguardInterface;

final class TrackerLog implements noProguardInterface, Tracker, TrackerExtended {

	@Override
	public boolean isUseCoinId()             { return false; }
	@Override
	public boolean isFullTrackPurchaseCoin() { return false; }
	@Override
	public boolean isCrashLog()              { return false; }
	public boolean isInstallReferrer()       { return false; }
	public boolean isInitialStartup()        { return false; }
	public boolean isActivityLifecycle()     { return false; }
	@Override
	public boolean isLaunchGame()            { return false; }

	//**********************************************
	public void setKey(final String key, final String secret)
	{
		// the secret is not written to the log
		DebugLog.log("setKey(" + key + ",***)");
	}

	//**********************************************
	@Override
	public void setContext(final Context context)
	{
		// The context is neither stored nor logged.
		DebugLog.log("setContext()");
	}

	//**********************************************
	@Override
	public void setContext(final Context context, boolean ever)
	{
		// The ever flag is neither used nor logged, so both overloads write the same line.
		DebugLog.log("setContext()");
	}

	//**********************************************
	@Override
	public void setRootTag(final String newRootTag)
	{
		DebugLog.log("setRootTag(" + newRootTag + ")");
	}

	//**********************************************
	@Override
	public void dispatch()
	{
		DebugLog.log("dispatch()");
	}

	//**********************************************
	@Override
	public void stopSession()
	{
		DebugLog.log("stopSession()");
	}

	//**********************************************
	@Override
	public void setAttributeInt(
		final boolean global, final int tag, String attrId, ValueFormatter attrvalue, int valueint)
	{
		// valueint is logged as is; the ValueFormatter is never called.
		DebugLog.log("setAttributeInt(" + global + "," + tag + "," + attrId + "," + valueint + ")");
	}

	//**********************************************
	@Override
	public void setAttributeString(final boolean global, final int tag, String attrId, String value)
	{
		// The value itself is left out of the line; only where it would go is logged.
		DebugLog.log("setAttributeString(" + global + "," + tag + "," + attrId + ")");
	}

	//**********************************************
	@Override
	public void trackEvent(String event)
	{
		DebugLog.log("trackEvent(" + event + ")");
	}

	//**********************************************
	@Override
	public void trackEventWithString(String event, String value)
	{
		// The label is "trackEventString", not the method name, so search the log for that text;
		// the value is included.
		DebugLog.log("trackEventString(" + event + "," + value + ")");
	}

	//**********************************************
	public void trackEventWithInt(
		final String event, ValueFormatter value, final int valueid)
	{
		// The label is "trackEventInt", and valueid is logged without calling the formatter.
		DebugLog.log("trackEventInt(" + event + "," + valueid + ")");
	}

	//**********************************************
	@Override
	public void trackPageView(String pageTag)
	{
		DebugLog.log("trackPageView(" + pageTag + ")");
	}

	//**********************************************
	@Override
	public void trackPurchaseCoin(String reserved, int uid, final String tag)
	{
		// All three arguments are logged, unlike the PurchaseInfo overload below, which writes
		// nothing.
		DebugLog.log("trackPurchaseCoin(" + reserved + "," + uid + "," + tag + ")");
	}

	//**********************************************
	@Override
	public void trackPurchaseCoin(String reserved, com.norratro.purchase.PurchaseInfo tag)
	{
		// NO-OP
	}

	//**********************************************
	@Override
	public void trackPurchaseItem(String itemId, String reserved, int uid, int price, String currency)
	{
		// All five arguments are logged, including price and currency.
		DebugLog.log("trackPurchaseItem(" + itemId + "," + reserved + "," + uid + "," + price + "," + currency + ")");
	}

	//**********************************************
	public void onStart(Activity activity)   { }

	//**********************************************
	public void onResume(Activity activity)  { }

	//**********************************************
	public void onPause(Activity activity)   { }

	//**********************************************
	public void onStop(Activity activity)    { }

	//**********************************************
	public void onDestroy(Activity activity) { }

	//**********************************************
	public void onCreate(Activity activity)  { }
}
