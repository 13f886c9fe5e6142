/*
 * Launches the start activity through SNSActivityTest.start and prints what the screen then shows:
 * the ticket bar's labels, whether the footer is shown, each footer button's URL and highlight,
 * and the page the web view last loaded.
 */
package com.norratro.sns;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.norratro.vividruntime.game_ticket_133.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, and prints what the screen then shows. Run it with
 * {@code mvn -q test -Dtest=SNSActivityRun}; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class SNSActivityRun {

	@Test
	public void run() throws Exception {
		SNSActivity activity = SNSActivityTest.start();
		StringBuilder out = new StringBuilder("ticket bar:");
		ViewGroup bar = activity.findViewById(R.id.ticket_bar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Every child of the ticket bar is cast to TextView, so a child of another view type
			// makes the run throw.
			out.append(" [").append(((TextView) bar.getChildAt(i)).getText()).append(']');
		}
		// isShown is false when the footer or any of its ancestors is not visible, so "(hidden)"
		// can come from a parent.
		out.append("\nfooter").append(activity.findViewById(R.id.footer).isShown() ? " (shown):" : " (hidden):");
		ViewGroup area = activity.findViewById(R.id.footer_button_area);
		for (int i = 0; i < area.getChildCount(); i++) {
			FooterButton fb = (FooterButton) area.getChildAt(i);
			out.append("\n  button ").append(i + 1).append(": ").append(fb.getUrl())
					.append(fb.isStateHighlight() ? " (lit)" : "");
		}
		// getLastLoadedUrl reports the last URL the web view was asked to load, read from
		// Robolectric's shadow.
		out.append("\nloaded: ").append(shadowOf(SNSActivityTest.webView(activity)).getLastLoadedUrl());
		System.out.println(out);
	}
}
