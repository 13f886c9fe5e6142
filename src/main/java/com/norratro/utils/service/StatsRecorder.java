/*
 * Keeps per-user play statistics, reports them to TrackerHelper's fixed value slots and saves them
 * in a private file named stat.<user>. totalStats is the live record, and the daily, weekly and
 * monthly records are written and read with it. AnalyticsService drives all calls under its lock.
 * loadUserStats switches users, setPlaying and resumePlaying mark pauses and resumes, and the
 * other methods record plays and coins. updateStats compares the calendar day, week and month of
 * the live timestamp with the stored records and saves whenever one differs.
 */
package com.norratro.utils.service;

import com.norratro.core.Paths;
import com.norratro.utils.android.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;

final class StatsRecorder {

	/**
	 * Its timestamp marks the last play-time update. It is 0 until the first update, so the first
	 * updatePlayTime adds nothing.
	 */
	private static final StatsCounters totalStats = new StatsCounters();
	/**
	 * Copied from totalStats when a user is loaded. It is logged against totalStats when that user
	 * is switched away.
	 */
	private static final StatsCounters statsSnapshot = new StatsCounters();
	private static final StatsCounters dailyStats = new StatsCounters();
	private static final StatsCounters weeklyStats = new StatsCounters();
	private static final StatsCounters monthlyStats = new StatsCounters();
	private static String currentUser = null;
	
	/**
	 * Sum of the gaps between each pause and the following resume. Reset on every user switch.
	 */
	private static long accumulatedPlayMillis = 0;
	
	/**
	 * Start of a pending pause, or 0 when no pause is pending.
	 */
	private static long resumeTimestamp = 0;
	private static boolean playing = false;
	
	/**
	 * A year Y and a day-of-year D give Y*366 + D - 1. Day 366 gives Y*366 + 365, still below
	 * (Y+1)*366, so no two days share a number. The result is only compared for equality.
	 */
	private static long dayIndex(long timestamp) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		return cal.get(Calendar.YEAR) * 366 + cal.get(Calendar.DAY_OF_YEAR) - 1;
	}
	/**
	 * Adds whole seconds only while playing, and only once a previous timestamp exists. Because
	 * timestamp always moves to now, sub-second remainders are lost: two updates 2.7 s apart add 2
	 * s.
	 */
	static void updatePlayTime() {
		long now = Calendar.getInstance().getTimeInMillis();
		if ( totalStats.timestamp != 0 && playing ) {
			int passedSec = (int)((now - totalStats.timestamp) / 1000);
			if ( passedSec > 0 ) {
				totalStats.playSeconds += passedSec;
				TrackerHelper.reportValue(32768, ValueFormatter.SECOND, totalStats.playSeconds);
			}
		}
		totalStats.timestamp = now;
	}
	/**
	 * Amounts of zero or less are ignored and are not counted.
	 */
	static void addCoinConsumption(int coins) {
		if ( coins > 0 ) {
			totalStats.coinConsumption += coins;
			totalStats.coinConsumptionCount++;
			TrackerHelper.reportValue(32770, ValueFormatter.COUNT, totalStats.coinConsumption);
			updatePlayTime();
		}
	}
	
	/**
	 * Reloading the same user only runs updateStats. Switching users, including to null, first
	 * logs the snapshot and saves the old user's file. A null user stops after the timing reset
	 * and leaves the records as they were.
	 */
	static void loadUserStats(String user) {
		if ( currentUser != null ) {
			if ( user!=null && currentUser.equals(user) ) {
				updateStats(false, false);
				return;
			}
			updateStats(true, true);
		}
		currentUser = user;
		accumulatedPlayMillis = 0;
		
		resumeTimestamp = 0;
		
		if ( currentUser == null ) {
			return;
		}
		// Stays true unless all four maps load, so a file that is missing or only partly read
		// resets all four records.
		boolean initializing = true;
		try {
			FileInputStream fis = AnalyticsService.openInputFile("stat." + currentUser);
			if ( fis != null ){
				try {
					ObjectInputStream ois = new ObjectInputStream(fis);
					totalStats.load((HashMap<String,Long>)ois.readObject());
					dailyStats.load((HashMap<String,Long>)ois.readObject());
					weeklyStats.load((HashMap<String,Long>)ois.readObject());
					monthlyStats.load((HashMap<String,Long>)ois.readObject());
					ois.close();
					initializing = false;
				} finally {
					fis.close();
				}
			}
		} catch ( Throwable th ) {
			DebugLog.logError(th);
		}
		try {
			// First run: resets the records, sends a first event (reaching trackers only if
			// started) and raises the per-device install count.
			if ( initializing ) {
				totalStats.reset();
				dailyStats.reset();
				weeklyStats.reset();
				monthlyStats.reset();
				DebugLog.log("Track: First time");
				AnalyticsService.broadcastEvent("first");
				incrementTerminalInstallCount();
			}
			
			// Restarting the clock here means time before the load is never counted as play.
			totalStats.timestamp = Calendar.getInstance().getTimeInMillis();

			// predefined attribute slots
			TrackerHelper.assignAttribute(32768, "PlayTime");
			TrackerHelper.assignAttribute(32769, "PlayCount");
			TrackerHelper.assignAttribute(32770, "CoinConsumption");
			TrackerHelper.assignAttribute(32771, "CoinRevenue");
			TrackerHelper.assignAttribute(32772, "PlayDay");
			TrackerHelper.assignAttribute(32773, "InstallDay");
			TrackerHelper.assignAttribute(32774, "TerminalInstallCount");

			// Reports all seven values so trackers see the loaded user's totals at once. The slots
			// match the assignments above.
			TrackerHelper.reportValue(32768, ValueFormatter.SECOND, totalStats.playSeconds);
			TrackerHelper.reportValue(32769, ValueFormatter.COUNT, totalStats.playCount);
			TrackerHelper.reportValue(32770, ValueFormatter.COUNT, totalStats.coinConsumption);
			TrackerHelper.reportValue(32771, ValueFormatter.COUNT, totalStats.coinRevenue);
			TrackerHelper.reportValue(32772, ValueFormatter.COUNT, totalStats.playDay);
			TrackerHelper.reportValue(32773, ValueFormatter.COUNT, totalStats.installDay);
			TrackerHelper.reportValue(32774, ValueFormatter.COUNT, totalStats.terminalInstallCount);
		} catch ( Throwable th ) {
			DebugLog.logError(th);
		}
		// This snapshot is what updateStats(true, ...) logs when this user is switched away.
		statsSnapshot.copyFrom(totalStats);
		updateStats(false, false);
	}
	/**
	 * Uses the last update time as the pause start. The caller's flag becomes the playing state,
	 * and stats are saved.
	 */
	static void setPlaying(boolean playing) {
		resumeTimestamp = totalStats.timestamp;
		StatsRecorder.playing = playing;
		updateStats(false, true);
	}
	/**
	 * Play time is updated first so totalStats.timestamp is now. A daily record with timestamp 0
	 * does not count as a play day. installDay is whole days since first install, so 3.5 days
	 * gives 3. A clock earlier than the first install clears firstInstallMillis, and the next day
	 * change restarts it. Any period change forces a save.
	 */
	private static void updateStats(boolean snapshot, boolean save) {
		updatePlayTime();
		boolean saveFile = ( snapshot || save );
		if ( dayIndex(dailyStats.timestamp) != dayIndex(totalStats.timestamp) ) {
			if ( dailyStats.timestamp != 0 ) {
				totalStats.playDay++;
				TrackerHelper.reportValue(32772, ValueFormatter.COUNT, totalStats.playDay);
			}
			if ( totalStats.firstInstallMillis == 0 ) {
				totalStats.firstInstallMillis = totalStats.timestamp;
				totalStats.installDay = 0;
			} else {
				long diff = totalStats.timestamp - totalStats.firstInstallMillis;
				if ( diff < 0 ) {
					totalStats.firstInstallMillis = 0;
				} else {
					totalStats.installDay = (int)(diff / (24*60*60*1000));
					TrackerHelper.reportValue(32773, ValueFormatter.COUNT, totalStats.installDay);
				}
			}
			totalStats.logStats("daily", dailyStats);
			saveFile = true;
		}
		if ( weekIndex(weeklyStats.timestamp) != weekIndex(totalStats.timestamp) ) {
			totalStats.logStats("weekly", weeklyStats);
			saveFile = true;
		}
		if ( monthIndex(monthlyStats.timestamp) != monthIndex(totalStats.timestamp) ) {
			totalStats.logStats("monthly", monthlyStats);
			saveFile = true;
		}
		if ( snapshot ) {
			totalStats.logStats("stat", statsSnapshot);
		}
		if ( saveFile ) {
			saveStats();
		}
	}
	/**
	 * The day index of the week's first day, so the days of a week that spans New Year share one
	 * index. The result is only compared for equality.
	 */
	private static long weekIndex(long timestamp) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		return dayIndex(cal.getTimeInMillis());
	}
	static void countPlay(){
		totalStats.playCount++;
		TrackerHelper.reportValue(32769, ValueFormatter.COUNT, totalStats.playCount);
	}
	/**
	 * Unlike consumption, every call is counted, including zero or negative amounts.
	 */
	static void addCoinRevenue(int coins) {
		totalStats.coinRevenueCount++;
		totalStats.coinRevenue += coins;
		TrackerHelper.reportValue(32771, ValueFormatter.COUNT, totalStats.coinRevenue);
		updatePlayTime();
	}
	/**
	 * Adds the pause length, so a pause at 10000 ms resumed at 25000 ms adds 15000. timestamp then
	 * moves to now, so the paused span earns no play seconds.
	 */
	static void resumePlaying(boolean playing) {
		long now = Calendar.getInstance().getTimeInMillis();
		if ( resumeTimestamp != 0 ) {
			accumulatedPlayMillis += now - resumeTimestamp;
			resumeTimestamp = 0;
		}
		totalStats.timestamp = now;
		StatsRecorder.playing = playing;
		updateStats(false, true);
	}
	/**
	 * Calendar.MONTH is zero-based, so Y*12 + M gives consecutive numbers across a year end:
	 * December and the next January differ by 1.
	 */
	private static long monthIndex(long timestamp) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		return cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
	}

	/**
	 * Writes the four records in the order loadUserStats reads them. The file name uses
	 * currentUser as it stands, and errors are only logged.
	 */
	static void saveStats() {
		try {
			FileOutputStream statsOut = AnalyticsService.openOutputFile("stat." + currentUser);
			if ( statsOut != null ) {
				try {
					ObjectOutputStream stats = new ObjectOutputStream(statsOut);
					stats.writeObject(totalStats.snapshot());
					stats.writeObject(dailyStats.snapshot());
					stats.writeObject(weeklyStats.snapshot());
					stats.writeObject(monthlyStats.snapshot());
					stats.close();
				} finally {
					statsOut.close();
				}
			}
		} catch ( Throwable th ) {
			DebugLog.logError(th);
		}
	}
	
	/**
	 * Keeps the count in a text file named after the user in the data directory's t/ folder, apart
	 * from the stats file. The whole file is parsed as a decimal integer, incremented and written
	 * back as UTF-8. Any exception, such as non-numeric content, is dropped and leaves the file as
	 * it was.
	 */
	private static void incrementTerminalInstallCount() {
		try {
			String dirName = Paths.dataDir + "t/";
			
			File dir = new File(dirName);
			if ( !dir.isDirectory() ) {
				dir.mkdirs();
			}
			File countFile = new File(dir, currentUser);
			if ( countFile.exists() ) {
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader( new FileInputStream(countFile) ));
					
					int c = 0;
					StringBuffer buf = new StringBuffer();
					
					while( true ) {
						c = reader.read();
						if ( c == -1 ) {
							break;
						}
						buf.append((char)c);
					}
									
					totalStats.terminalInstallCount = Integer.parseInt(buf.toString());
				} finally {
					reader.close();
				}
			}

			totalStats.terminalInstallCount ++;
			
			OutputStream os = new FileOutputStream(countFile);
			try {
				os.write(Integer.toString(totalStats.terminalInstallCount).getBytes("UTF-8"));
			} finally {
				os.close();
			}
			
		} catch (Exception e) {
		}
	}
}
