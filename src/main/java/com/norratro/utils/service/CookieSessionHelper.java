/*
 * Keeps one session cookie, the fragment whose text contains ryoma_app_store_session_key, in step
 * between the WebView cookie jar and the string PreferenceStore holds under "local_lsik". Cookie
 * headers are read through CookieManager, split on ';', and the matching fragment is stripped of
 * all spaces, so every comparison is on exact "name=value" text. Writes go through setCookie or
 * copyKey; both skip the write when the target already carries the same fragment, and otherwise
 * add "; Secure" and call CookieSyncManager.sync(), which needs initCookieSync to have run first.
 * Every method swallows every exception.
 */
package com.norratro.utils.service;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norratro.config.ServerConfig;
import com.norratro.utils.android.PreferenceStore;

public final class CookieSessionHelper {

	//**********************************************
	private static String getUrlCookie(String strUrl)
	{
		String strInfo = "";

		try {
			String strValue = CookieManager.getInstance().getCookie(strUrl);
			if(strValue == null) {
				strValue = "";
			}
			// Fragments keep the space after each ';', hence the replaceAll: "a=1;
			// ryoma_app_store_session_key=xyz" yields "ryoma_app_store_session_key=xyz". There is
			// no break, so if several fragments contain the name the last one wins; no match, a
			// missing cookie or an exception gives the empty string.
			String[] strCook = strValue.split(";");
			for (String strCookie : strCook){
				if(strCookie.indexOf("ryoma_app_store_session_key") != -1) {
					strCookie = strCookie.replaceAll(" ", "");
					strInfo = strCookie;
				}
			}
		}
		catch(Exception e) {
		}

		return strInfo;
	}

	//**********
	public static String getKey(
		Context context, String strUrl, boolean bService, boolean bSaveLS)
	{
		String strInfo = "";
		try {
			// With bService the result is only the session fragment; without it, it is the whole
			// cookie header for the URL, and the containment test below then searches that full
			// string.
			if (bService) {
				strInfo = getUrlCookie(strUrl);
			} else {
				String strValue = CookieManager.getInstance().getCookie(strUrl);
				if(strValue == null) {
					strValue = "";
				}
				strInfo = strValue;
			}
			if(strInfo == null) {
				strInfo = "";
			}

			// URLごとのCookieに取得できなかった場合、共有の領域にキーがあるか探しにいく
			if(bSaveLS && (strInfo.indexOf("ryoma_app_store_session_key") == -1)) {

				String strInfoLS = PreferenceStore.getString(context, "local_lsik", "nvme0oda4tyu3gjs");
				// An empty stored value writes nothing, but the re-read still runs; setCookie also
				// ignores stored text that lacks the session name.
				if(strInfoLS.length() != 0) {
					setCookie(strUrl, strInfoLS);
				}
				// Passing false here bounds the recursion to one level: with an empty store the
				// name would still be missing, and a true flag would call getKey again without
				// end.
				strInfo = getKey(context, strUrl, bService,  false);	// sharedLSik false 必須
			}
		}
		catch(Exception e) {
		}
		return strInfo;
	}

	//**********
	public static String copyKey(
		String strTargetUrl, String strTrustUrl)
	{
		String strInfo = "";
		try {
			CookieManager cookieManager =  CookieManager.getInstance();

			String strTrustVal = cookieManager.getCookie(strTrustUrl);
			if(strTrustVal == null)
				return strInfo;

			// The target's fragment is read once before the loop, so every matching trusted
			// fragment is compared with the target's value as it was on entry.
			String strTargetKey = getUrlCookie(strTargetUrl);

			String[] strCook = strTrustVal.split(";");
			if(strCook != null) {
				for (String strCookie : strCook){
					if(strCookie.indexOf("ryoma_app_store_session_key") != -1) {
						strCookie = strCookie.replaceAll(" ", "");
						// The result is the last matching trusted fragment, space-stripped,
						// whether or not it was copied; it stays empty when the trusted URL has no
						// cookie or no match.
						strInfo = strCookie;

						if(!strInfo.equals(strTargetKey)) {
							strCookie = strCookie + "; Secure";
							cookieManager.setCookie(strTargetUrl, strCookie);
							CookieSyncManager.getInstance().sync();
						}
					}
				}
			}
		}
		catch(Exception e) {
		}

		return strInfo;
	}

	//**********
	public static void setSharedKey(Context context, String strInfo)
	{
		try {

			String strLSIk = "";
			{
				String[] strCook = strInfo.split(";");
				for (String strCookie : strCook) {
					if (strCookie.indexOf("ryoma_app_store_session_key") != -1) {
						strCookie = strCookie.replaceAll(" ", "");
						strLSIk = strCookie;
						// Unlike getUrlCookie, the first matching fragment is taken.
						break;
					}
				}
			}
			// Nothing is stored without a match, so the earlier stored value stays; a null strInfo
			// throws inside the try and also stores nothing.
			if (strLSIk.length() > 0) {
				PreferenceStore.putString(context, "local_lsik", strLSIk, "nvme0oda4tyu3gjs");
			}

		} catch (Exception e) {
		}
	}

	//**********************************************
	public static void initCookieSync(Context context)
	{
		try {
			// CookieSyncManager.getInstance throws IllegalStateException until createInstance has
			// run, so the first call creates the singleton and later calls leave it as is.
			CookieSyncManager.getInstance();
		} catch (Exception e) {
			try {
				CookieSyncManager.createInstance(context);
			} catch (Exception e1) {
			}
		}
	}

	//**********************************************
	public static boolean isJacketSessionKey()
	{
		String strDomain = ServerConfig.getInstance().getServerUrl(2);
		// "jacket" is appended with no separator added; the result is true when the header
		// contains jacket_session_key anywhere, and false otherwise or on any exception.
		strDomain += "jacket";


		try {
			String strValue = CookieManager.getInstance().getCookie(strDomain);
			if (strValue == null) {
				strValue = "";
			}
			if(strValue.indexOf("jacket_session_key") != -1) {
				return true;
			}
		} catch (Exception e) {

		}

		return false;
	}

	//**********************************************
	// URLのCookieにあるキーを共有のLSへ保存する
	public static void setCookieFromShared(Context context, String modUrl)
	{
		try {
			String strTrustKey = getUrlCookie(modUrl);
			String strLSInfo = PreferenceStore.getString(context, "local_lsik", "nvme0oda4tyu3gjs");
			// The store is overwritten only by a non-empty fragment that differs from it; a URL
			// without the cookie never clears the stored value.
			if((strTrustKey != null) && (strTrustKey.length() != 0) && !strTrustKey.equals(strLSInfo)) {
				// 追加処理で共有LSikが同一の記述になっていない場合、LSikをLSに再値設定し,共有Lsikを現在の値に合わせる
				PreferenceStore.putString(context, "local_lsik", strTrustKey, "nvme0oda4tyu3gjs");
			}
		}
		catch(Exception e) {
		}
	}

	//**********************************************
	public static void setCookie(String strDomain, String strSetValue)
	{
		try {
			CookieManager cookieManager =  CookieManager.getInstance();

			if((strSetValue == null) || (strSetValue.length() == 0)) {
				return;
			}
			String strTrustKey = getUrlCookie(strDomain);

			// Values without the session name are dropped silently. E.g. "
			// ryoma_app_store_session_key=abc" becomes "ryoma_app_store_session_key=abc"; if the
			// URL already carries exactly that, nothing is written, otherwise
			// "ryoma_app_store_session_key=abc; Secure" is set and synced.
			if(strSetValue.indexOf("ryoma_app_store_session_key") != -1) {
				strSetValue = strSetValue.replaceAll(" ", "");
				if(!strSetValue.equals(strTrustKey)) {
					strSetValue = strSetValue + "; Secure";
					cookieManager.setCookie(strDomain, strSetValue);
					CookieSyncManager.getInstance().sync();
				}
			}
		}
		catch(Exception e) {
		}
	}
}
