/*
 * Tests of CookieSessionHelper moving the session key between URL cookies in Android's
 * CookieManager and a value in PreferenceStore: getKey reads it, falling back to the stored key;
 * copyKey copies it between URLs; setCookie writes it as Secure; setSharedKey and
 * setCookieFromShared save it to preferences. setUp runs initCookieSync before each test and keeps
 * the CookieManager singleton.
 */
package com.norratro.utils.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.CookieManager;

import com.norratro.config.ServerConfig;
import com.norratro.utils.android.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The session key moving between URL cookies and the preference store, on Robolectric's
 * CookieManager (which, like a browser, keeps a Secure cookie from plain http URLs).
 */
@RunWith(RobolectricTestRunner.class)
public class CookieSessionHelperTest {

	/**
	 * KEY and KEY2 differ in cookie name, yet the helper treats both as key fragments.
	 */
	private static final String KEY = "ryoma_app_store_session_key=abc";
	private static final String KEY2 = "ryoma_app_store_session_key2=two";
	private static final String STORE = "https://localhost:8443/store/";
	private static final String OTHER = "https://game.test/";

	private Context context;
	private CookieManager cookies;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		CookieSessionHelper.initCookieSync(context);
		cookies = CookieManager.getInstance();
	}

	private static String shared(Context context) {
		return PreferenceStore.getString(context, "local_lsik", "nvme0oda4tyu3gjs");
	}

	@Test
	public void getKeyReadsTheKeyFragmentOrTheWholeCookie() {
		cookies.setCookie(STORE, "a=1");
		cookies.setCookie(STORE, KEY);
		assertEquals(KEY, CookieSessionHelper.getKey(context, STORE, true, false));
		// With the second flag false, getKey returns the whole cookie string in the order the
		// cookies were set.
		assertEquals("a=1; " + KEY, CookieSessionHelper.getKey(context, STORE, false, false));
		// no key anywhere: the shared retry finds nothing either
		assertEquals("", CookieSessionHelper.getKey(context, OTHER, true, true));
	}

	@Test
	public void getKeyWithTheSharedFlagRestoresTheStoredKey() {
		CookieSessionHelper.setSharedKey(context, "a=1; " + KEY);
		// The stored string also held a=1, but only the key fragment is restored onto OTHER.
		assertEquals(KEY, CookieSessionHelper.getKey(context, OTHER, true, true));
		assertEquals(KEY, cookies.getCookie(OTHER));
	}

	@Test
	public void copyKeySetsTheTrustedKeyOnTheTargetOnce() {
		cookies.setCookie(STORE, "ryoma_app_store_session_key=old");
		cookies.setCookie(STORE, KEY2);
		// the last key fragment is the one kept
		assertEquals(KEY2, CookieSessionHelper.copyKey(OTHER, STORE));
		// The target gets both key cookies from the source, yet copyKey returns only the last; a
		// source with no cookie gives an empty string.
		assertEquals("ryoma_app_store_session_key=old; " + KEY2, cookies.getCookie(OTHER));
		assertEquals("", CookieSessionHelper.copyKey(OTHER, "https://none.test/"));
	}

	@Test
	public void setCookieAddsSecureAndIgnoresValuesWithoutTheKey() {
		CookieSessionHelper.setCookie(STORE, "a=1");
		assertNull(cookies.getCookie(STORE));
		// The spaces around = are dropped when the helper writes the cookie.
		CookieSessionHelper.setCookie(STORE, "ryoma_app_store_session_key = abc");
		assertEquals(KEY, cookies.getCookie(STORE));
		// Secure: a plain http page of the same host doesn't get it
		assertNull(cookies.getCookie("http://localhost:8443/store/"));
	}

	@Test
	public void setCookieSkipsAnEqualKey() {
		// set as a plain cookie, so a rewrite would add Secure and hide it from http
		cookies.setCookie("http://localhost/", KEY);
		CookieSessionHelper.setCookie("http://localhost/", KEY);
		assertEquals(KEY, cookies.getCookie("http://localhost/"));
	}

	@Test
	public void sharedKeyKeepsTheFirstMatchAndSetCookieFromSharedTheLast() {
		CookieSessionHelper.setSharedKey(context, "a=1; ryoma_app_store_session_key = one; " + KEY2);
		// setSharedKey stores the first key fragment with its spaces trimmed, and a string with no
		// key leaves the stored value as it was.
		assertEquals("ryoma_app_store_session_key=one", shared(context));
		CookieSessionHelper.setSharedKey(context, "a=1");
		assertEquals("ryoma_app_store_session_key=one", shared(context));

		cookies.setCookie(STORE, KEY);
		cookies.setCookie(STORE, KEY2);
		// setCookieFromShared stores the last key cookie of the URL; OTHER has none, so the stored
		// value is kept.
		CookieSessionHelper.setCookieFromShared(context, STORE);
		assertEquals(KEY2, shared(context));
		CookieSessionHelper.setCookieFromShared(context, OTHER);
		assertEquals(KEY2, shared(context));
	}

	@Test
	public void isJacketSessionKeyReadsTheServersJacketCookie() {
		// ServerConfig's URL 2 plus "jacket"; a jacket_session_key cookie there makes the check
		// true.
		String jacket = ServerConfig.getInstance().getServerUrl(2) + "jacket";
		assertFalse(CookieSessionHelper.isJacketSessionKey());
		cookies.setCookie(jacket, "jacket_session_key=1");
		assertTrue(CookieSessionHelper.isJacketSessionKey());
	}
}
