/*
 * Robolectric tests of SNSView that read its package-visible fields (footer button list, menu
 * grid, cell sizes, footer view) to check the footer, its menu and the ticket screen. Each test
 * calls start, which launches the activity through SNSActivityTest and fills the fields. tap and
 * touch then drive the view, and idle moves the main looper's clock, so animations and re-enable
 * delays are stepped by hand rather than waited for.
 */
package com.norratro.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norratro.config.UrlConfig;
import com.norratro.vividruntime.game_ticket_133.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The ticket view inside the start activity: its jobs, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SNSViewTest {

	private SNSActivity a;
	private SNSView v;
	private FooterResManager res;
	private List<FooterResItem> items;
	private View area;
	private ViewGroup menu;
	/**
	 * The first footer button's width. tap and the touch calls treat the footer as equal columns
	 * of this width from x 0, so column n spans n*w up to (n+1)*w.
	 */
	private int w;

	private void start() throws Exception {
		a = SNSActivityTest.start();
		v = a.findViewById(R.id.sns_view);
		res = FooterResManager.getInstance(a);
		items = res.getFooterItems();
		area = a.findViewById(R.id.footer_button_area);
		menu = a.findViewById(R.id.footer_menu_area);
		w = b(1).getWidth();
	}

	private FooterButton b(int n) {
		// n is 1-based: b(1) is the first item button and b(5) the menu button.
		return (FooterButton) v.mFooterButtonList.get(n - 1);
	}

	private String loaded() {
		return shadowOf(SNSActivityTest.webView(a)).getLastLoadedUrl();
	}

	private static void idle(long ms) {
		// idleFor advances the main looper's clock by ms and runs every task due by then, so
		// animations and delayed tasks finish without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	private static void touch(View view, int action, float x, float y) {
		// Coordinates are relative to the view given; down time and event time are both 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Taps the footer in column col, then waits until it takes taps again. */
	private void tap(int col) throws Exception {
		// The +1 puts the tap one pixel into the column, clear of the border with the column
		// before it.
		SNSActivityTest.tapFooter(a, col * w + 1);
		settle(area);
	}

	/** Waits for the task that enables the view again, then for the animations to end. */
	private static void settle(View view) throws Exception {
		// Up to 400 rounds of 5 ms real sleep and 10 ms of looper time, so a task posted from
		// another thread can still arrive; idle(600) then runs the animations to their end.
		for (int i = 0; i < 400 && !view.isEnabled(); i++) {
			Thread.sleep(5);
			idle(10);
		}
		idle(600);
	}

	private static boolean same(View view, Activity a, int drawable) {
		// Drawables from one resource share a ConstantState, so comparing those tells which
		// resource a background came from.
		return view.getBackground().getConstantState() == a.getDrawable(drawable).getConstantState();
	}

	private void assertMenu(boolean open) {
		assertEquals(open, menu.isShown());
		assertEquals(open, a.findViewById(R.id.footer_menu_dim_bg).isShown());
		// The menu button's highlight follows the menu's open state, together with the menu and
		// its dimmed background.
		assertEquals(open, b(5).isStateHighlight());
	}

	@Test
	public void opensWithFooterFromTheFirstFourItemsAndMenuRowsOfFour() throws Exception {
		start();
		assertSame(a.findViewById(R.id.webview_container), SNSActivityTest.webView(a).getParent());
		assertTrue(same(a.findViewById(R.id.ticket_bar), a, R.drawable.ticket_bg));
		for (int i = 1; i <= 4; i++) {
			assertEquals(items.get(i - 1).getUrl(), b(i).getUrl());
		}
		assertSame(items.get(1).getImgReleased(), b(2).getDrawable());
		assertSame(res.getMenuButtonRes().getImgReleased(), b(5).getDrawable());
		// Four item buttons plus the menu button.
		assertEquals(5, v.mFooterButtonList.size());
		assertEquals(3, menu.getChildCount());
		assertEquals(2, ((ViewGroup) menu.getChildAt(2)).getChildCount());
		// Menu item index 5 sits at row 1, column 1, which matches four cells per row (4 + 1).
		assertEquals(res.getMenuItems().get(5).getUrl(), v.mFooterMenuButtonArray[1][1].getUrl());
		assertNull(v.mFooterMenuButtonArray[1][2]);
		assertTrue(a.findViewById(R.id.footer).isShown());
		assertMenu(false);
	}

	@Test
	public void ticketButtonsReachTheListenerAndEveryClickableWaits500ms() throws Exception {
		start();
		View start = a.findViewById(R.id.ticket_start_button);
		View update = a.findViewById(R.id.ticket_update_button);
		View dim = a.findViewById(R.id.footer_menu_dim_bg);
		update.performClick();
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "onUpdateClick()".equals(l.msg)));
		// One click disables every clickable at once, not only the one clicked.
		assertFalse(start.isEnabled() || update.isEnabled() || dim.isEnabled());
		long due = SystemClock.uptimeMillis() + 500;
		// Waits in real time until a task due at least 500 ms after the click is scheduled, since
		// the re-enable may be posted late.
		for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() < due; i++) {
			Thread.sleep(5);
		}
		// 499 ms of looper time leaves the buttons disabled; the next millisecond reaches the 500
		// ms mark and enables all three.
		idle(499);
		assertFalse(start.isEnabled());
		idle(1);
		assertTrue(start.isEnabled() && update.isEnabled() && dim.isEnabled());
		start.performClick();
		idle(1000);
		assertEquals(View.GONE, v.getVisibility());
	}

	@Test
	public void titleSlidesOutUntilStartedAndSlidesHandTheirUrl() throws Exception {
		start();
		View start = a.findViewById(R.id.ticket_start_button);
		// Before the view has been started, a title click slides it out and switches the start
		// button to the restart drawable.
		a.findViewById(R.id.ticket_title).performClick();
		idle(1000);
		assertEquals(View.GONE, v.getVisibility());
		assertTrue(same(start, a, R.drawable.ticket_restart_button));
		String url = items.get(2).getUrl();
		v.viewSlideIn(url);
		idle(1000);
		assertEquals(View.VISIBLE, v.getVisibility());
		assertEquals(url, loaded());
		// After viewSlideIn the title click no longer hides the view.
		a.findViewById(R.id.ticket_title).performClick();
		idle(1000);
		assertEquals(View.VISIBLE, v.getVisibility());
		// viewSlideOut both hides the view and loads the URL it is given.
		v.viewSlideOut(items.get(3).getUrl());
		idle(1000);
		assertEquals(View.GONE, v.getVisibility());
		assertEquals(items.get(3).getUrl(), loaded());
		assertTrue(same(start, a, R.drawable.ticket_restart_button));
	}

	@Test
	public void footerTapLoadsAndMovesTheHighlightAndPressesFollowTheFinger() throws Exception {
		start();
		assertTrue(b(1).isStateHighlight());
		// tap(2) hits the third column, so items index 2 loads and button 3 shows its highlight
		// image while button 1 goes back to released.
		tap(2);
		assertEquals(items.get(2).getUrl(), loaded());
		assertSame(items.get(2).getImgHighlight(), b(3).getDrawable());
		assertSame(items.get(0).getImgReleased(), b(1).getDrawable());
		assertFalse(b(1).isStateHighlight());

		// A down shows the pressed image under the finger, and a move to another column releases
		// the old button and presses the new one.
		touch(area, MotionEvent.ACTION_DOWN, 1, 1);
		assertSame(items.get(0).getImgPressed(), b(1).getDrawable());
		touch(area, MotionEvent.ACTION_MOVE, w + 1, 1);
		assertSame(items.get(1).getImgPressed(), b(2).getDrawable());
		assertSame(items.get(0).getImgReleased(), b(1).getDrawable());
		// A press keeps the highlight, which comes back when the finger moves on.
		touch(area, MotionEvent.ACTION_MOVE, 2 * w + 1, 1);
		assertTrue(b(3).isStatePressed() && b(3).isStateHighlight());
		touch(area, MotionEvent.ACTION_MOVE, 3 * w + 1, 1);
		assertSame(items.get(2).getImgHighlight(), b(3).getDrawable());
		assertFalse(b(3).isStatePressed() || b(2).isStatePressed());
		// x -1 is left of every column, so nothing stays pressed and button 4 shows released.
		touch(area, MotionEvent.ACTION_MOVE, -1, 1);
		assertSame(items.get(3).getImgReleased(), b(4).getDrawable());
	}

	@Test
	public void menuButtonTogglesTheMenuAndCellDimAndBackCloseIt() throws Exception {
		start();
		String before = loaded();
		// Column 4 is the menu button: it opens the menu and loads no page.
		tap(4);
		assertEquals(before, loaded());
		assertMenu(true);
		touch(area, MotionEvent.ACTION_DOWN, 4 * w + 1, 1);
		assertSame(res.getMenuButtonRes().getImgOpenedPressed(), b(5).getDrawable());
		// An up in the menu at column 1, row 1 loads menu item 5 and closes the menu, even though
		// the down came on the footer area.
		touch(menu, MotionEvent.ACTION_UP, v.mFooterMenuButtonWidth + 1, v.mFooterMenuRowHeight + 1);
		assertEquals(res.getMenuItems().get(5).getUrl(), loaded());
		settle(menu);
		assertMenu(false);

		tap(4);
		assertMenu(true);
		a.findViewById(R.id.footer_menu_dim_bg).performClick();
		idle(600);
		assertMenu(false);
		tap(4);
		// A back key up closes the open menu.
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(600);
		assertMenu(false);
		// Two taps in a row open the menu and close it again.
		tap(4);
		tap(4);
		assertMenu(false);
	}

	@Test
	public void footerFollowsThePageByPrefixAndLightsByExactUrl() throws Exception {
		start();
		// A URL that starts with no visible pattern hides the footer; one that starts with the
		// first pattern shows it again.
		v.checkFooterVisibleUrlPatterns("https://localhost:8443/elsewhere");
		idle(1000);
		assertFalse(a.findViewById(R.id.footer).isShown());
		v.checkFooterVisibleUrlPatterns(res.getFooterVisibleUrlPatterns().get(0) + "summer");
		idle(1000);
		assertTrue(a.findViewById(R.id.footer).isShown());

		v.changeFooterImgHighlight(items.get(3).getUrl());
		assertTrue(b(4).isStateHighlight());
		assertFalse(b(1).isStateHighlight());
		// With the menu open, releasing all unlights the item buttons but keeps the menu button
		// lit.
		tap(4);
		v.changeFooterImgReleasedAll();
		assertFalse(b(4).isStateHighlight());
		assertTrue(b(5).isStateHighlight());
	}

	@Test
	public void screenWidthPicksLayoutsAndDrawables() throws Exception {
		// Each row gives screen width in dp, expected footer height in pixels and start-button
		// drawable: under 540 takes the small set, 540 the medium, 720 and up the large, with the
		// height staying 162 from 1080 on.
		int[][] cases = { { 539, 48, R.drawable.ticket_start_button }, { 540, 80, R.drawable.ticket_start_button_medium },
				{ 720, 108, R.drawable.ticket_start_button_large }, { 1080, 162, R.drawable.ticket_start_button_large },
				{ 1440, 162, R.drawable.ticket_start_button_large } };
		for (int[] c : cases) {
			// Qualifiers apply to the activity started next, so each case calls start anew.
			RuntimeEnvironment.setQualifiers("w" + c[0] + "dp-h1600dp");
			start();
			assertEquals(c[1], a.findViewById(R.id.footer).getHeight());
			assertEquals(c[1], menu.getPaddingBottom());
			assertTrue(same(a.findViewById(R.id.ticket_start_button), a, c[2]));
			assertEquals(UrlConfig.getInstance().getUrl(1), b(1).getUrl());
		}
	}

	@Test
	public void footerQueueCollapsesRequestsAndDropsOneThatChangesNothing() throws Exception {
		start();
		long t0 = SystemClock.uptimeMillis();
		v.footerClose();
		v.footerOpen();
		v.footerClose();
		v.footerOpen();
		// The idle runs each queued animation to its end, moving the clock 500 ms for each: here a
		// close and a single open.
		idle(10);
		// Four calls moved the clock less than 1500 ms, so fewer than three 500 ms animations ran.
		assertTrue(SystemClock.uptimeMillis() - t0 < 1500);
		assertTrue(v.mFooter.isShown());
		// clearAnimation drops the finished animation, so getAnimation shows whether the next call
		// starts one; an open on a shown footer starts none.
		v.mFooter.clearAnimation();
		v.footerOpen();
		assertNull(v.mFooter.getAnimation());
	}

	@Test
	public void touchMapsToTheCellUnderTheFingerAndIgnoresEmptyCellsAndEdges() throws Exception {
		start();
		v.footerMenuOpen();
		idle(600);
		int cw = v.mFooterMenuButtonWidth;
		int rh = v.mFooterMenuRowHeight;
		FooterButton[][] cells = v.mFooterMenuButtonArray;
		int[] m = new int[2];
		int[] c = new int[2];
		menu.getLocationInWindow(m);
		cells[1][1].getLocationInWindow(c);
		// Cell [1][1] sits one cell width right of and one row height below the menu's origin, so
		// the cells form a uniform grid.
		assertEquals(cw, c[0] - m[0]);
		assertEquals(rh, c[1] - m[1]);

		// x of cw is the first pixel of column 1, and 3*cw-1, rh-1 the last pixel of column 2 in
		// row 0, so a cell spans k*cw up to (k+1)*cw.
		touch(menu, MotionEvent.ACTION_DOWN, cw, 0);
		assertTrue(cells[0][1].isStatePressed());
		touch(menu, MotionEvent.ACTION_MOVE, 3 * cw - 1, rh - 1);
		assertTrue(cells[0][2].isStatePressed());
		assertFalse(cells[0][1].isStatePressed());
		touch(menu, MotionEvent.ACTION_MOVE, -1, 1);
		assertFalse(cells[0][2].isStatePressed());

		String before = loaded();
		// Row 1, column 2 holds no button, the width and the height are one past the last pixel,
		// and the footer area's width is past its last column: none of these loads a page, closes
		// the menu or leaves a view disabled.
		touch(menu, MotionEvent.ACTION_UP, 2 * cw + 1, rh + 1);
		touch(menu, MotionEvent.ACTION_UP, menu.getWidth(), 1);
		touch(menu, MotionEvent.ACTION_UP, 1, menu.getHeight());
		touch(area, MotionEvent.ACTION_UP, area.getWidth(), 1);
		assertEquals(before, loaded());
		assertTrue(menu.isShown() && menu.isEnabled() && area.isEnabled());
	}

	@Test
	public void visibilityMatchesByPrefixButHighlightOnlyByTheWholeUrl() throws Exception {
		start();
		String store = UrlConfig.getInstance().getUrl(1);
		// A longer URL under URL 1 keeps the footer visible by prefix, but lights no button, since
		// highlight needs the whole URL.
		v.changeFooterImgHighlight(store + "ranking?page=2");
		v.checkFooterVisibleUrlPatterns(store + "ranking?page=2");
		idle(1000);
		assertTrue(a.findViewById(R.id.footer).isShown());
		for (int i = 1; i <= 5; i++) {
			assertFalse(b(i).isStateHighlight());
		}
		// A URL one character shorter than URL 1 hides the footer.
		v.checkFooterVisibleUrlPatterns(store.substring(0, store.length() - 1));
		idle(1000);
		assertFalse(a.findViewById(R.id.footer).isShown());
		v.changeFooterImgHighlight(store);
		assertTrue(b(1).isStateHighlight());
	}
}
