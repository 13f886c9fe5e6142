/*
 * Keeps a user's counters as fields and converts them to and from a name-to-Long map, which is how
 * sets are saved, copied and compared. logStats takes this set's difference from a base set and
 * sends one event per counter through AnalyticsService. It then moves the base forward to this
 * set.
 */
package com.norratro.utils.service;

import java.util.HashMap;

/**
 * One set of a user's play statistics: the totals, or the totals as they were at the start of a
 * day, week, month or session, which later totals are compared against.
 */
final class StatsCounters {

	/**
	 * The counters by name, in the order logStats sends them. Each name is also its key in
	 * snapshot.
	 */
	private static final String[] COUNTERS = {
		"PlayTime", "PlayCount", "CoinConsumption", "CoinConsumptionCount", "CoinRevenue",
		"CoinRevenueCount", "PlayDay", "InstallDay", "TerminalInstallCount"
	};

	/**
	 * timestamp and firstInstallMillis are saved by snapshot but are not in COUNTERS, so logStats
	 * never sends them.
	 */
	long timestamp;
	long firstInstallMillis;
	int playSeconds;
	int playCount;
	int coinConsumption;
	int coinConsumptionCount;
	int coinRevenue;
	int coinRevenueCount;
	int playDay;
	int installDay;
	int terminalInstallCount;

	/**
	 * All fields by name, as saved to the user's file.
	 */
	HashMap<String,Long> snapshot() {
		HashMap<String,Long> map = new HashMap<String,Long>();
		map.put("timestamp", timestamp);
		map.put("firstInstallMillis", firstInstallMillis);
		map.put("PlayTime", (long)playSeconds);
		map.put("PlayCount", (long)playCount);
		map.put("CoinConsumption", (long)coinConsumption);
		map.put("CoinConsumptionCount", (long)coinConsumptionCount);
		map.put("CoinRevenue", (long)coinRevenue);
		map.put("CoinRevenueCount", (long)coinRevenueCount);
		map.put("PlayDay", (long)playDay);
		map.put("InstallDay", (long)installDay);
		map.put("TerminalInstallCount", (long)terminalInstallCount);
		return map;
	}

	/**
	 * Sets all fields from a map made by snapshot.
	 */
	void load(HashMap<String,Long> map) {
		// Every key must be present; a missing one makes unboxing the null value throw
		// NullPointerException.
		timestamp = map.get("timestamp");
		firstInstallMillis = map.get("firstInstallMillis");
		// Counters are saved as Long but narrowed back with intValue, which keeps only the low 32
		// bits.
		playSeconds = map.get("PlayTime").intValue();
		playCount = map.get("PlayCount").intValue();
		coinConsumption = map.get("CoinConsumption").intValue();
		coinConsumptionCount = map.get("CoinConsumptionCount").intValue();
		coinRevenue = map.get("CoinRevenue").intValue();
		coinRevenueCount = map.get("CoinRevenueCount").intValue();
		playDay = map.get("PlayDay").intValue();
		installDay = map.get("InstallDay").intValue();
		terminalInstallCount = map.get("TerminalInstallCount").intValue();
	}

	/**
	 * Sets all fields to 0.
	 */
	void reset() {
		// A new StatsCounters has every field at 0, so loading its snapshot zeroes this one.
		load(new StatsCounters().snapshot());
	}

	void copyFrom(StatsCounters other) {
		load(other.snapshot());
	}

	/**
	 * Sends each counter's growth since base as the event name + "/" + counter, e.g.
	 * "daily/PlayCount", valued by its formatter (SECOND for PlayTime, COUNT for the others), an
	 * unchanged counter too. base then becomes a copy of these totals, timestamp included.
	 */
	void logStats(String name, StatsCounters base) {
		HashMap<String,Long> now = snapshot();
		HashMap<String,Long> before = base.snapshot();
		for ( String counter : COUNTERS ) {
			ValueFormatter formatter = counter.equals("PlayTime") ? ValueFormatter.SECOND : ValueFormatter.COUNT;
			// For example, a current PlayCount of 12 against a base of 9 gives growth 3, sent as
			// "daily/PlayCount" with COUNT.format(3). A counter that fell gives a negative growth.
			int growth = (int)(now.get(counter) - before.get(counter));
			AnalyticsService.trackEvent2(name + "/" + counter, formatter.format(growth));
		}
		// Done after all events, so every event uses the old base; the next call then measures
		// from these totals.
		base.copyFrom(this);
	}
}
