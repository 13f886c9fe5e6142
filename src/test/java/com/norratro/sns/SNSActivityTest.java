/*
 * Robolectric tests of the start activity, plus helpers that SNSViewTest and SNSActivityRun reuse.
 * start brings the activity to a settled state, webView finds the page view, and tapFooter sends a
 * finger tap. The test checks that the ticket bar, web view and footer are in place, that the
 * first page is UrlConfig's URL 1, and that tapping the second footer button loads that button's
 * URL.
 */
package com.norratro.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norratro.config.UrlConfig;
import com.norratro.vividruntime.game_ticket_133.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start as Android launches it.
 */
@RunWith(RobolectricTestRunner.class)
public class SNSActivityTest {

	/**
	 * Launches the start activity and does the host's part: window focus, time for the footer
	 * resources to load, and the first page finishing as the web engine would report it.
	 */
	static SNSActivity start() throws InterruptedException {
		// setup drives the activity through create, start and resume and makes it visible; window
		// focus is then given by hand, as a real window would give it.
		SNSActivity activity = Robolectric.buildActivity(SNSActivity.class).setup().windowFocusChanged(true).get();
		FooterButton first = activity.findViewById(R.id.footer_button01);
		// Polls up to 500 times, 10 ms apart (about 5 seconds), until the first footer button has
		// a URL. The sleep gives other threads time to work, and idling the main looper runs what
		// they posted back.
		for (int i = 0; i < 500 && first.getUrl() == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		WebView webView = webView(activity);
		// Robolectric's web view calls no client callbacks by itself, so onPageFinished is called
		// by hand with the last loaded URL; the one-second idle then runs what that call
		// scheduled.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return activity;
	}

	static WebView webView(SNSActivity activity) {
		// The web view is taken as the container's first child, so anything else at index 0 fails
		// the cast.
		return (WebView) ((ViewGroup) activity.findViewById(R.id.webview_container)).getChildAt(0);
	}

	/** Taps the footer's button area at x, as a finger down and up. */
	static void tapFooter(SNSActivity activity, float x) {
		View area = activity.findViewById(R.id.footer_button_area);
		// Both events carry time 0 and y 1, which keeps the touch in the area's top pixel row.
		area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
	}

	@Test
	public void startShowsTheTicketScreenAndLoadsATappedFooterButtonsUrl() throws Exception {
		SNSActivity activity = start();
		WebView webView = webView(activity);
		assertTrue(activity.findViewById(R.id.ticket_bar).isShown());
		assertSame(activity.findViewById(R.id.webview_container), webView.getParent());
		assertEquals(UrlConfig.getInstance().getUrl(1), shadowOf(webView).getLastLoadedUrl());
		assertTrue(activity.findViewById(R.id.footer).isShown());

		FooterButton second = activity.findViewById(R.id.footer_button02);
		// getLeft is relative to the button area, the same frame the tap's x uses, so left + 1
		// falls just inside the second button.
		tapFooter(activity, second.getLeft() + 1);
		assertEquals(second.getUrl(), shadowOf(webView).getLastLoadedUrl());
		assertTrue(second.getUrl().length() > 0);
	}

}
