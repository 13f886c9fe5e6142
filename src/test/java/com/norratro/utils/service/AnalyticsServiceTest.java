/*
 * Tests of AnalyticsService's static entry points, checked by reading the Android log (the service
 * and its trackers write under DebugLog, the Apsalar SDK class under Apsalar) and the per-user
 * stats file the service saves under Paths.dataDir. Trackers act only between lock2 and the
 * matching unlock2, and stopping writes the totals that saved reads back. The last test checks
 * ValueFormatter's buckets directly.
 */
package com.norratro.utils.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.apsalar.sdk.c;
import com.norratro.core.Paths;
import com.norratro.purchase.PurchaseInfo;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * AnalyticsService keeps its state in statics across tests: each test starts stopped, under a
 * new user loaded while stopped, with an empty log.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Static so the number grows across tests and each test's user differs from any the service
	 * has already seen.
	 */
	private static int users = 0;
	private String user;

	@Before
	public void setUp() {
		// Points the service's files at this test's own temporary folder, so no stats file is left
		// from another test.
		Paths.dataDir = tmp.getRoot() + "/";
		// other tests may leave locks held: unlock until unlock2 logs a count of 0 or below
		String msg;
		do {
			ShadowLog.clear();
			AnalyticsService.unlock2("reset");
			// get(0) takes the first DebugLog line after the unlock, which carries the reference
			// count; the loop throws if unlock2 logs nothing.
			msg = log("DebugLog").get(0);
		} while ( !msg.startsWith("unlock(reset) ref=0") && !msg.startsWith("unlock(reset) ref=-") );
		AnalyticsService.setContext2(RuntimeEnvironment.getApplication());
		// The user is set while stopped, and the log cleared after, so each test counts only its
		// own lines.
		user = "e.f.user" + (++users);
		AnalyticsService.setRootTag2(user);
		ShadowLog.clear();
	}

	private static List<String> log(String tag) {
		List<String> r = new ArrayList<String>();
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag) ) {
			r.add(item.msg);
		}
		return r;
	}

	private static int count(String msg) {
		// Counts exact matches only, so a line with extra text is not counted.
		return Collections.frequency(log("DebugLog"), msg);
	}

	/** The totals saved in the user's file. */
	@SuppressWarnings("unchecked")
	private static HashMap<String,Long> saved(String user) throws Exception {
		// The file holds several serialized maps in order; only the first, the totals, is read.
		ObjectInputStream in = new ObjectInputStream(AnalyticsService.openInputFile("stat." + user));
		HashMap<String,Long> total = (HashMap<String,Long>)in.readObject();
		in.close();
		return total;
	}

	/** The event the stand-in got under that name, with its attributes. */
	private static String sent(String event) {
		for ( String msg : log("Apsalar") ) {
			// Matches the form a(event,attributes); the comma keeps "node/page/p" from matching a
			// longer event name.
			if ( msg.startsWith("a(" + event + ",") ) {
				return msg;
			}
		}
		return null;
	}

	@Test
	public void lockStartsBothTrackersAndUnlockPastZeroStaysAtZero() {
		AnalyticsService.lock2("a");
		assertEquals(1, count("setRootTag(" + user + ")"));
		AnalyticsService.unlock2("a");
		// The second unlock, with the count already at zero, stops nothing more.
		AnalyticsService.unlock2("a");
		assertEquals(1, count("stopSession()"));
		ShadowLog.clear();
		// one lock starts again, since the count stopped at zero
		AnalyticsService.lock2("b");
		assertEquals(1, count("setRootTag(" + user + ")"));
		assertEquals(1, count("setupSession() Key="));
		AnalyticsService.unlock2("b");
		assertEquals(1, count("stopSession()"));
	}

	@Test
	public void pageAndGameViewsReachTrackersAndAddPlay() throws Exception {
		AnalyticsService.lock2("test");
		AnalyticsService.trackPageView2("top");
		// The same page view twice is logged once.
		AnalyticsService.trackPageView2("top");
		AnalyticsService.launchGame2();
		// More than a second of real time passes between launch and pause, so the saved PlayTime
		// reaches at least 1.
		Thread.sleep(1100);
		AnalyticsService.pauseGameView2();
		// A null game view is logged as game/top, a named one under game/.
		AnalyticsService.trackGameView2(null);
		AnalyticsService.trackGameView2("map");
		AnalyticsService.unlock2("test");
		assertEquals(1, count("trackPageView(top)"));
		assertEquals(1, count("trackPageView(game/top)"));
		assertEquals(1, count("trackPageView(game/map)"));
		HashMap<String,Long> total = saved(user);
		assertEquals(1L, (long)total.get("PlayCount"));
		assertTrue(total.get("PlayTime") >= 1);
	}

	@Test
	public void eventsReachTrackersOnlyWhileStarted() {
		// Sent before lock2, so no tracker logs it.
		AnalyticsService.trackEvent2("early", "1");
		AnalyticsService.lock2("test");
		AnalyticsService.trackSingleEvent("tap");
		AnalyticsService.trackEvent2("cat", "v");
		// User events are logged under a user/ prefix.
		AnalyticsService.trackUserEventWithValue2("level", "3");
		AnalyticsService.unlock2("test");
		// the service logs "trackEvent(tap)" too
		assertEquals(2, count("trackEvent(tap)"));
		assertEquals(1, count("trackEventString(cat,v)"));
		assertEquals(1, count("trackEventString(user/level,3)"));
		assertEquals(0, count("trackEventString(early,1)"));
	}

	@Test
	public void purchasesReachTrackersAndCountCoins() throws Exception {
		AnalyticsService.trackPurchaseCoin2("early", 7, "m");
		AnalyticsService.lock2("test");
		AnalyticsService.trackPurchaseItem2("buy", "sword", 2, 10, "m");
		AnalyticsService.trackPurchaseCoin2("ok", 100, "m");
		// This purchase logs as a coin purchase of 50, so CoinRevenue ends at 100 + 50 = 150 over
		// 2 purchases.
		AnalyticsService.trackFullPurchaseCoin("ok", new PurchaseInfo(), 3, 50, "m");
		assertFalse(AnalyticsService.isFullTrackPurchaseCoin2());
		AnalyticsService.trackPageView2("shop");
		AnalyticsService.unlock2("test");
		// the service logs the item purchase in the same words
		assertEquals(2, count("trackPurchaseItem(buy,sword,2,10,m)"));
		assertEquals(1, count("trackPurchaseCoin(ok,100,m)"));
		assertEquals(1, count("trackPurchaseCoin(ok,50,m)"));
		HashMap<String,Long> total = saved(user);
		// The item purchase with 2 and 10 makes CoinConsumption 2 with a count of 1.
		assertEquals(2L, (long)total.get("CoinConsumption"));
		assertEquals(1L, (long)total.get("CoinConsumptionCount"));
		assertEquals(150L, (long)total.get("CoinRevenue"));
		assertEquals(2L, (long)total.get("CoinRevenueCount"));
	}

	@Test
	public void crashLogReachesNoTrackerThatDoesNotOptIn() {
		AnalyticsService.lock2("test");
		// Only the service's own line appears; no tracker turns the crash into an event or a crash
		// root tag.
		AnalyticsService.sendCrashLog2("boom");
		AnalyticsService.unlock2("test");
		assertEquals(1, count("sendCrashLog(boom)"));
		assertEquals(0, count("trackEvent(boom)"));
		assertEquals(0, count("setRootTag(global.crash)"));
	}

	@Test
	public void rootTagChangeClosesOutUserAndReloadKeepsTotals() throws Exception {
		AnalyticsService.lock2("test");
		AnalyticsService.launchGame2();
		String other = user + "b";
		// Changing user while started logs the old user's PlayCount of 1 and a "first" event, and
		// restarts the trackers under the new tag.
		AnalyticsService.setRootTag2(other);
		assertEquals(1, count("trackEventString(stat/PlayCount,1)"));
		assertEquals(1, count("trackEvent(first)"));
		// the service's log and the restarted TrackerLog's
		assertEquals(2, count("setRootTag(" + other + ")"));
		// Switching back logs no second "first" event.
		AnalyticsService.setRootTag2(user);
		assertEquals(1, count("trackEvent(first)"));
		AnalyticsService.launchGame2();
		AnalyticsService.unlock2("test");
		// Reloading the first user kept its PlayCount of 1, so the second launch makes 2.
		assertEquals(2L, (long)saved(user).get("PlayCount"));
		assertEquals("1", new String(Files.readAllBytes(tmp.getRoot().toPath().resolve("t/" + user))));
	}

	@Test
	public void changedDayAndMonthLogTheirGrowthOnceAndSaveAllCounters() throws Exception {
		long now = System.currentTimeMillis();
		// 40 days back, so the daily and monthly periods have passed and InstallDay becomes 40.
		long old = now - 40L * 24 * 60 * 60 * 1000;
		StatsCounters total = new StatsCounters();
		StatsCounters daily = new StatsCounters();
		StatsCounters weekly = new StatsCounters();
		StatsCounters monthly = new StatsCounters();
		// every counter a different value from 10 to 20
		HashMap<String,Long> values = total.snapshot();
		long i = 10;
		for ( String key : values.keySet() ) {
			values.put(key, i++);
		}
		values.put("firstInstallMillis", old);
		total.load(values);
		// Daily playCount one below the total makes the daily growth 1.
		daily.playCount = total.playCount - 1;
		daily.timestamp = old;
		// Weekly is stamped now, so no weekly line may appear.
		weekly.timestamp = now;
		monthly.timestamp = old;
		String other = user + "b";
		// Four maps in the order the service reads them: total, daily, weekly, monthly.
		ObjectOutputStream out = new ObjectOutputStream(AnalyticsService.openOutputFile("stat." + other));
		out.writeObject(total.snapshot());
		out.writeObject(daily.snapshot());
		out.writeObject(weekly.snapshot());
		out.writeObject(monthly.snapshot());
		out.close();
		AnalyticsService.lock2("test");
		AnalyticsService.setRootTag2(other);
		// A second switch to the same user must not log the growth again.
		AnalyticsService.setRootTag2(other);
		AnalyticsService.unlock2("test");
		assertEquals(1, count("trackEventString(daily/PlayCount,1)"));
		// Monthly counters are zero, so growth is the full total, a value from 10 to 20, which
		// falls in the 10-29 and 10-30 secs buckets.
		assertEquals(1, count("trackEventString(monthly/PlayCount,10-29)"));
		assertEquals(1, count("trackEventString(monthly/PlayTime,10-30 secs)"));
		for ( String msg : log("DebugLog") ) {
			assertFalse(msg, msg.startsWith("trackEventString(weekly/") || msg.contains("first"));
		}
		HashMap<String,Long> back = saved(other);
		// Only the timestamp is taken as saved; PlayDay goes up by one for the new day and
		// InstallDay becomes 40.
		values.put("timestamp", back.get("timestamp"));
		values.put("PlayDay", values.get("PlayDay") + 1);
		values.put("InstallDay", 40L);
		assertEquals(values, back);
	}

	@Test
	public void apsalarWithKeySendsEventsWithTheRefreshedAttributes() {
		TrackerGgeeApsalar t = new TrackerGgeeApsalar();
		t.setContext(RuntimeEnvironment.getApplication(), true);
		t.setRootTag("e.f.node");
		// The session opens only when setKey gives a key.
		assertFalse(c.isSessionOpen());
		t.setKey("key", "secret");
		assertTrue(c.isSessionOpen());
		AnalyticsService.assignAttribute2(1, "lv");
		AnalyticsService.setAttribute2(1, "5");
		AnalyticsService.assignAttribute2(2, "gone");
		AnalyticsService.setAttribute2(2, "x");
		AnalyticsService.trackPageView2("p");
		// Attribute 2 is removed before the tracker's own calls.
		AnalyticsService.removeAttribute2(2);
		AnalyticsService.setAttribute2(1, "6");
		t.trackPageView("p");
		AnalyticsService.pausePageView2("p");
		t.trackEventWithString("f", "v");
		// With no root tag the event goes out with empty attributes, as the {} expected below
		// shows.
		TrackerHelper.setRootTag(null);
		t.trackEvent("g");
		TrackerHelper.setRootTag(user);
		t.stop();
		assertFalse(c.isSessionOpen());
		assertEquals("a(node/page/p,{\"user\\/lv\":\"5\",\"PlayTime\":\"0-3 secs\",\"PlayCount\":\"0\","
			+ "\"CoinConsumption\":\"0\",\"CoinRevenue\":\"0\",\"PlayDay\":\"0\",\"InstallDay\":\"0\","
			+ "\"TerminalInstallCount\":\"1\"})", sent("node/page/p"));
		assertTrue(sent("node/f").startsWith("a(node/f,{\"value\":\"v\",\"user\\/lv\":\"6\","));
		assertEquals("a(node/g,{})", sent("node/g"));
		// stop sends a quit page event carrying the latest attribute value, 6.
		assertTrue(sent("node/page/quit").contains("\"user\\/lv\":\"6\""));
	}

	@Test
	public void formatterTakesTheFirstBucketAboveTheValue() {
		// A value goes to the first bucket whose limit exceeds it: 3 stays in "0-3 secs" and 4
		// moves on.
		assertEquals("0-3 secs", ValueFormatter.SECOND.format(3));
		assertEquals("3-10 secs", ValueFormatter.SECOND.format(4));
		assertEquals("0", ValueFormatter.COUNT.format(0));
		assertEquals("4-9", ValueFormatter.COUNT.format(9));
		assertEquals("10-29", ValueFormatter.COUNT.format(10));
		assertEquals("100-1000 M", ValueFormatter.COUNT.format(999999999));
		// 2000000000 passes every limited bucket and reaches the open-ended last one.
		assertEquals("1 G-", ValueFormatter.COUNT.format(2000000000));
	}
}
