/*
 * Routes analytics calls to a set of trackers, guarded by one static lock, and keeps page,
 * game-view and play-time state in step with StatsRecorder. Trackers are created by reflection.
 * They start only once three things exist: a context, a root tag and at least one lock2 hold. When
 * unlock2 brings the hold count to zero, they stop. Starting and stopping each run one thread per
 * tracker and wait for every thread to end. Several event calls update StatsRecorder first and
 * reach trackers only while started is true. The file helpers at the end give StatsRecorder access
 * to the app's private storage.
 */
package com.norratro.utils.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;

import com.norratro.utils.android.DebugLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public final class AnalyticsService {

	/**
	 * Each entry pairs a number of seconds with a label, and the numbers rise through the table.
	 * For example, 3 * 24 * 60 * 60 = 259200 goes with the 1-3 days label. The last entry uses -1
	 * with an open-ended label.
	 */
	static final Bucket timeBuckets[] = {
		new Bucket(4, "0-3 secs"),
		new Bucket(10, "3-10 secs"),
		new Bucket(30, "10-30 secs"),
		new Bucket(60, "30-60 secs"),
		new Bucket(180, "1-3 mins"),
		new Bucket(600, "3-10 mins"),
		new Bucket(1800, "10-30 mins"),
		new Bucket(1 * 60 * 60, "30-60 mins"),
		new Bucket(3 * 60 * 60, "1-3 hours"),
		new Bucket(8 * 60 * 60, "3-8 hours"),
		new Bucket(12 * 60 * 60, "8-12 hours"),
		new Bucket(24 * 60 * 60, "12-24 hours"),
		new Bucket(3 * 24 * 60 * 60, "1-3 days"),
		new Bucket(7 * 24 * 60 * 60, "3-7 days"),
		new Bucket(30 * 24 * 60 * 60, "7-30 days"),
		new Bucket(-1, "30days-")
	};
	/**
	 * Same layout for counts. The numbers rise from 1 to 1000000000, which still fits in an int
	 * (the limit is 2147483647), and -1 closes the table.
	 */
	static final Bucket countBuckets[] = {
		new Bucket(1, "0"),
		new Bucket(2, "1"),
		new Bucket(3, "2"),
		new Bucket(4, "3"),
		new Bucket(10, "4-9"),
		new Bucket(30, "10-29"),
		new Bucket(100, "30-99"),
		new Bucket(300, "100-299"),
		new Bucket(1000, "300-1000"),
		new Bucket(10000, "1-10 K"),
		new Bucket(100000, "10-100 K"),
		new Bucket(1000000, "100-1000 K"),
		new Bucket(10000000, "1-10 M"),
		new Bucket(100000000, "10-100 M"),
		new Bucket(1000000000, "100-1000 M"),
		new Bucket(-1, "1 G-")
	};
	
	/**
	 * Most public methods synchronize on this object. Private helpers such as initTrackers,
	 * dispatch and the start/stop methods rely on their caller already holding it.
	 */
	private static final Object lock = new Object();
	
	/**
	 * Only the first non-null context passed to setContext2 is kept. Trackers cannot be created
	 * without it, and the file helpers return null until it is set.
	 */
	private static Context context = null;
	private static String rootTag = null;

	/**
	 * Built once by initTrackers and reused across later stop and start cycles. It holds only the
	 * classes that loaded and accepted a context.
	 */
	private static Tracker[] trackers = null;
	/**
	 * Count of outstanding lock2 holds. Trackers start only while it is above zero. unlock2 stops
	 * them when it reaches zero or below and then resets it to 0.
	 */
	private static int lockCount = 0;
	/**
	 * Set only after trackers has been built, and every loop over trackers checks it first. So
	 * trackers is non-null whenever this is true.
	 */
	private static boolean started = false;
	private static String versionName = null;

	/**
	 * The page last passed to setCurrentPage. A repeated view of this page resumes play timing
	 * instead of sending a new page view.
	 */
	private static String currentPage = null;
	/**
	 * Keeps the game/ prefix so beginGameView(null) can return to it. setRootTag2 resets both page
	 * fields when the tag changes.
	 */
	private static String currentGameView = "game/top";

	/**
	 * The byte counts from the first networkUsageSuffix call serve as the baseline. Later log
	 * lines show totals since that baseline, not since the previous line.
	 */
	static boolean trafficInitialized = false;
	static long lastRxBytes;
	static long lastTxBytes;

	/**
	 * Starts one tracker on its own thread. Trackers that report no thread mode are skipped, and
	 * any Throwable is logged without leaving this thread.
	 */
	private static class StartTrackerTask implements Runnable {
		private Tracker t;
		private String currentRootTag;

		public StartTrackerTask(Tracker t, String currentRootTag) {
			this.t = t;
			this.currentRootTag = currentRootTag;
		}

		@Override
		public void run() {
			if ( !t.isThreadMode() ) {
				return;
			}
			try {
				t.start(currentRootTag);
			} catch (Throwable th) {
				DebugLog.logError(th);
			}
		}
	}

	/**
	 * Counterpart of StartTrackerTask for stopping, with the same thread-mode check and error
	 * logging.
	 */
	private static class StopTrackerTask implements Runnable {
		private Tracker t;

		public StopTrackerTask(Tracker t) {
			this.t = t;
		}

		@Override
		public void run() {
			if ( !t.isThreadMode() ) {
				return;
			}
			try {
				t.stop();
			} catch (Throwable th) {
				DebugLog.logError(th);
			}
		}
	}

	/**
	 * Passes first=true, which initTrackers hands to extended trackers' setContext when it creates
	 * them in this call. Startup still waits for a root tag and a lock2 hold.
	 */
	public static void setContext2(Context context2) {
		synchronized(lock){
			DebugLog.log("setContext()");
			if (context==null){
				context = context2;
			}
			initTrackers(true);
		}
	}

	public static void setRootTag2(String rootTag2) {
		synchronized (lock) {
			try {
				DebugLog.log("setRootTag(" + rootTag2 + ")");
				
				// A new non-null tag resets page state and swaps user stats. loadUserStats(null)
				// first closes and saves the previous user. Trackers are then started again under
				// the new tag, or started for the first time. Only after that is the new user's
				// stats loaded. A null tag changes nothing, unless the current tag is also null.
				if ( !isSameTag(rootTag, rootTag2) && rootTag2!=null ){
					rootTag = rootTag2;

					currentPage = null;
					currentGameView = "game/top";
					StatsRecorder.loadUserStats(null);
					
					// TrackerHelper sees a null tag while the trackers switch. It gets the new tag
					// only after the new user's stats have been loaded.
					TrackerHelper.setRootTag(null);
					if ( started ) {
						startTrackerThreads();
					} else {
						initTrackers(false);
					}
					StatsRecorder.loadUserStats(rootTag);
					TrackerHelper.setRootTag(rootTag);
				} else if ( isSameTag(rootTag, rootTag2) ) {
					StatsRecorder.loadUserStats(rootTag);
				}
			} catch ( Throwable th ) {
				DebugLog.logError(th);
			}
		}
	}

	/**
	 * Each call adds a hold and retries startup. The first hold that arrives once the context and
	 * tag exist is the one that starts the trackers. The logged ref is the count before this call.
	 */
	public static void lock2(String string) {
		synchronized(lock){
			DebugLog.log("lock("+string+") ref="+lockCount+networkUsageSuffix());
			lockCount++;
			initTrackers(false);
		}
	}		

	/**
	 * Does nothing once started, or while the context, the root tag or a hold is missing. Each
	 * failed attempt leaves started false, so the next setContext2, setRootTag2 or lock2 call
	 * tries again.
	 */
	private static void initTrackers(boolean first){
		if (!started && context!=null && rootTag!=null && lockCount!=0){
			try{
				// Classes are loaded by name. One that is absent, or that throws while being built
				// or given its context, is dropped by the empty catch, and tc counts only the
				// successes.
				if (trackers==null){
					String trackerClassNames[] = {
						"com.norratro.utils.service.TrackerLog",
						"com.norratro.utils.service.TrackerGA",
						"com.norratro.utils.service.TrackerGgeeApsalar",
						"com.norratro.utils.service.TrackerFlurry",
						"com.norratro.utils.service.TrackerApsalarV6",
						"com.norratro.utils.service.TrackerGameOriginal"
					};
					Tracker candidates[] = new Tracker[trackerClassNames.length];
					int tc = 0;
					for ( String className : trackerClassNames ) {
						try {
							candidates[tc] = (Tracker)Class.forName(className).newInstance();
							if ( candidates[tc] != null ) {
								if ( candidates[tc] instanceof TrackerExtended ) {
									DebugLog.log("Initial Tracker:"+className);
									((TrackerExtended)candidates[tc]).setContext(context, first);
								} else {
									candidates[tc].setContext(context);
								}
								tc++;
								try{
									DebugLog.log( "setContext() +" + className);
								}catch(Throwable th){}
							}
						} catch ( Throwable th ) {
						}
					}
					// Trims the array to the trackers that succeeded. For example, if 4 of the 6
					// classes load, candidates[0..3] are copied and trackers has length 4.
					trackers = new Tracker[tc];
					System.arraycopy(candidates, 0, trackers, 0, tc);
				}
				
				// Read once. A null package manager, null package info or any Throwable returns
				// before started is set. The trackers already built are kept for the next attempt.
				if (versionName == null){
					PackageManager packageManager = context.getPackageManager();
					if (packageManager == null) {
						return;
					}
					PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
					if (packageInfo == null) {
						return;
					}
					versionName = packageInfo.versionName;
				}
			
			} catch (Throwable th) {
				DebugLog.logError(th);
				return;
			}
			// Must be set first, because startTrackerThreads returns at once while started is
			// false.
			started = true;
			startTrackerThreads();
		}
	}

	/**
	 * When the count reaches zero or below, trackers are stopped after a final dispatch. The count
	 * is then clamped to 0, so extra unlock2 calls cannot leave a negative count for the next
	 * lock2.
	 */
	public static void unlock2(String string) {
		synchronized(lock){
			lockCount--;
			DebugLog.log("unlock("+string+") ref="+lockCount+networkUsageSuffix());
			if (lockCount<=0){
				stopTrackerThreads();
				lockCount = 0;
			}
			DebugLog.log(".. unlock("+string+") done"+networkUsageSuffix());
		}
	}

	/**
	 * A repeat of the current page only resumes play timing, with allowSkip false. Any other view
	 * goes through setCurrentPage, which saves stats and sends the page view.
	 */
	public static void trackPageView2(String view) {
		synchronized(lock){
			DebugLog.log("trackPageView("+view+") src="+currentPage);
			if (isSameTag(currentPage, view)){
				resumeTracking(false);
			} else {
				setCurrentPage(view);
			}
		}
	}

	/**
	 * Pauses only when the named page is the current one. Pauses for any other page are ignored.
	 */
	public static void pausePageView2(String view) {
		synchronized(lock){
			DebugLog.log("pausePageView("+view+")");
			if (isSameTag(currentPage, view)){
				pauseTracking(false);
			}
		}
	}

    /**
     * Counts a play and switches to game/top. It then sends a launch event only to extended
     * trackers whose isLaunchGame returns true.
     */
    public static void launchGame2() {
        if ( !started ) {
            return;
        }
        synchronized(lock){
            DebugLog.log("launchGame()");
            StatsRecorder.countPlay();
            beginGameView("top");
            for (Tracker t : trackers){
                if ( t instanceof TrackerExtended && ((TrackerExtended)t).isLaunchGame() ) {
                    t.trackEvent("launch");
                }
            }
        }
    }

    /**
     * A null view returns to the last game view. See beginGameView.
     */
    public static void trackGameView2(String view) {
        synchronized(lock){
        	beginGameView(view);
        }
    }

    /**
     * Pauses with allowSkip true, and only while the current page is the remembered game view.
     */
    public static void pauseGameView2() {
        synchronized(lock){
            DebugLog.log("pauseGameView()");
            if (isSameTag(currentPage, currentGameView)){
                pauseTracking(true);
            }
        }
    }

    /**
     * This and the next two methods only log and forward the slot to TrackerHelper under the lock.
     * StatsRecorder assigns slots 32768 to 32774 itself.
     */
    public static void setAttribute2(int slot,String value) {
        synchronized(lock){
            DebugLog.log("setAttribute(" + slot + "," + value + ")");
            TrackerHelper.setAttribute(slot, value);
        }
    }
    public static void assignAttribute2(int slot,String name) {
        synchronized(lock){
            DebugLog.log("assignAttribute(" + slot + "," + name + ")");
            TrackerHelper.assignAttribute(slot, name);
        }
    }
    public static void removeAttribute2(int slot) {
        synchronized(lock){
            DebugLog.log("removeAttribute(" + slot + ")");
            TrackerHelper.removeAttribute(slot);
        }
    }
	/**
	 * Called from trackSingleEvent under the lock and from StatsRecorder.loadUserStats. Play time
	 * is updated even when no tracker is running.
	 */
	static void broadcastEvent(String category){
		StatsRecorder.updatePlayTime();
		if (started){
			for (Tracker t : trackers){
				t.trackEvent(category);
			}
		}
	}
    public static void trackSingleEvent(String category) {
		synchronized(lock){
            DebugLog.log("trackEvent("+category+")");
            broadcastEvent(category);
		}
	}
    /**
     * Returns before recording anything while trackers are stopped. StatsRecorder ignores a unit
     * of zero or less. coin and memo go only to trackers.
     */
    public static void trackPurchaseItem2(String state,String itemID,int unit,int coin,String memo) {
		if ( !started ) {
			return;
		}
		synchronized(lock){
            DebugLog.log("trackPurchaseItem(" + state + "," + itemID + "," + unit + "," + coin + "," + memo + ")");
            StatsRecorder.addCoinConsumption(unit);
            if ( started ) {
	    			for (Tracker t : trackers){
	    				t.trackPurchaseItem(state, itemID, unit, coin, memo);
	    			}
    		}
		}
	}
    /**
     * Returns true as soon as any extended tracker asks for full purchase info. An exception from
     * a tracker is logged and the result is false.
     */
    public static boolean isFullTrackPurchaseCoin2() {
    		if ( !started ) {
    			return false;
    		}
        try{
    		for (Tracker t : trackers){
    		    if(t instanceof TrackerExtended){
					DebugLog.log("isFullTrackPurchaseCoin: " + ((TrackerExtended)t).isFullTrackPurchaseCoin() + "t:" + t);
    		    	if(((TrackerExtended)t).isFullTrackPurchaseCoin()){
    		    		return true;
    		    	}
    		    }
    		}
    	}catch(Exception e){
    		DebugLog.logError(e);
    	}
        return false;
    }
    /**
     * Records coin, not unit, as revenue. Each extended tracker gets one of three calls: the full
     * purchase info if it asks for it, otherwise unit if it uses coin ids, otherwise coin.
     * Trackers that are not TrackerExtended get nothing. An exception ends the loop for the
     * trackers after it.
     */
    public static void trackFullPurchaseCoin(String state, com.norratro.purchase.PurchaseInfo sinfo,int unit,int coin,String memo) {
	if ( !started ) {
		return;
	}
	synchronized(lock){
    		StatsRecorder.addCoinRevenue(coin);
	    if ( started ) {
	            DebugLog.log("trackFullPurchaseCoin");
	            try{
	    		for (Tracker t : trackers){
	    		    if(t instanceof TrackerExtended){
	    		    	if(((TrackerExtended)t).isFullTrackPurchaseCoin()){
	    		    		((TrackerExtended)t).trackPurchaseCoin(state, sinfo);
	    		    	}else if(((TrackerExtended)t).isUseCoinId()){
	    		    		t.trackPurchaseCoin(state, unit, memo);
	    		    	}else{
			    			t.trackPurchaseCoin(state, coin, memo);
	    		    	}
	    		    }
	    		}
	            }catch(Exception e){
	            	DebugLog.logError(e);
	            }
	    }
	}
    }
    /**
     * Records unit as revenue and passes unit and memo to each extended tracker. Other trackers
     * receive nothing.
     */
    public static void trackPurchaseCoin2(String state,int unit,String memo) {
		if ( !started ) {
			return;
		}
		synchronized(lock){
            DebugLog.log("trackPurchaseCoin(" + state + "," + unit + "," + unit + "," + memo + ")");
            StatsRecorder.addCoinRevenue(unit);
            if ( started ) {
	            try{
			    for (Tracker t : trackers){
			        if(t instanceof TrackerExtended){
			            if(((TrackerExtended)t).isUseCoinId()){
                                    t.trackPurchaseCoin(state, unit, memo);
			            }else{
					t.trackPurchaseCoin(state, unit, memo);
			            }
			        }
			    }
	            }catch(Exception e){
	            	DebugLog.logError(e);
	            }
            }
		}
    }
	
	public static void trackEvent2(String category, String string){
		synchronized(lock){
			DebugLog.log("trackEvent("+category+","+string+")");
			trackEventWithString(category, string);
		}
	}
	/**
	 * Prefixes the category, so score becomes user/score before it reaches StatsRecorder and the
	 * trackers.
	 */
	public static void trackUserEventWithValue2(String category, String string){
		synchronized(lock){
			DebugLog.log("trackUserEventWithValue("+category+","+string+")");
			trackEventWithString("user/" + category, string);
		}
	}
	/**
	 * Caller must hold the lock. Play time is updated even when no tracker is running.
	 */
	private static void trackEventWithString(String category, String string) {
		StatsRecorder.updatePlayTime();
		if (started){
			for (Tracker t : trackers){
				t.trackEventWithString(category, string);
			}
		}
	}

	/**
	 * For trackers that want crash logs, the root tag is switched to global.crash for this one
	 * event and then set back to the current rootTag.
	 */
	public static void sendCrashLog2(String log) {
		if ( !started ) {
			return;
		}
		synchronized(lock) {
		DebugLog.log("sendCrashLog("+log+")");
		if ( started ) {
			for (Tracker t : trackers){
			    if ( t instanceof TrackerExtended ) {
			        if ( ((TrackerExtended)t).isCrashLog() ) {
			        	t.setRootTag("global.crash");
			        	t.trackEvent(log);
			        	t.setRootTag(rootTag);
			        }
			    }
			}
		}
		}
	}
	
	/**
	 * Null-safe equality: two nulls match, and a single null never matches.
	 */
	private static boolean isSameTag(String t1, String t2){
		return (t1==null && t2==null) || (t1 !=null && t2!=null && t1.equals(t2));
	}

	/**
	 * Closes play time and saves stats for the old page, then dispatches pending data before the
	 * new page view is sent. It dispatches again afterwards. A null view still saves and
	 * dispatches but sends no page view.
	 */
	private static void setCurrentPage(String view) {
        currentPage = view;
		StatsRecorder.updatePlayTime();
        StatsRecorder.saveStats();
        TrackerHelper.refresh();
        dispatch();
		if ( started && currentPage!=null ) {
			for (Tracker t : trackers){
				t.trackPageView(currentPage);
			}
		}
        dispatch();
	}

	/**
	 * A name becomes game/<name>, so shop gives game/shop. null reuses currentGameView. The same
	 * page resumes with allowSkip true. A new page becomes both the current page and the
	 * remembered game view.
	 */
	private static void beginGameView(String view) {
		String page = null;
		if (view!=null){
		    page = "game/" + view;
		    DebugLog.log("trackGameView("+page+")");
		} else {
		    page = currentGameView;
		    DebugLog.log("trackGameView(recover "+page+")");
		}
		
		if (isSameTag(currentPage, page)){
			resumeTracking(true);
		} else {
			setCurrentPage(page);
			currentGameView = page;
        }
	}

	/**
	 * allowSkip is passed on as StatsRecorder's playing flag. setPlaying takes the pause start
	 * from the last play-time update.
	 */
	private static void pauseTracking(boolean allowSkip) {
		StatsRecorder.setPlaying(allowSkip);
		TrackerHelper.refresh();
		dispatch();
	}

	private static void resumeTracking(boolean allowSkip) {
		StatsRecorder.resumePlaying(allowSkip);
		dispatch();
	}

	
	
	
	
	/**
	 * All threads are started before any join, so trackers start in parallel while the caller,
	 * holding the lock, waits for them. An interrupted join is logged and the remaining threads
	 * are not awaited.
	 */
	private static void startTrackerThreads(){
		if ( !started ) {
			return;
		}
		try {
			Thread[] threads = new Thread[trackers.length];
			for (int i = 0; i < trackers.length; i++) {
				threads[i] = new Thread( new StartTrackerTask(trackers[i], rootTag) );
				threads[i].start();
			}
			for (Thread t : threads) {
				t.join();
			}
		} catch ( Throwable th ) {
			DebugLog.logError(th);
		}
	}
	/**
	 * Pending data is dispatched first. started is then cleared before the stop tasks run, so no
	 * event, page view or dispatch reaches a tracker while it is stopping. Like
	 * startTrackerThreads, this returns only after every stop task has ended.
	 */
	private static void stopTrackerThreads(){
		if ( !started ) {
			return;
		}
		dispatch();
		
		started = false;
		
		try {
			Thread[] threads = new Thread[trackers.length];
			for (int i = 0; i < trackers.length; i++) {
				threads[i] = new Thread( new StopTrackerTask(trackers[i]) );
				threads[i].start();
			}
			for (Thread t : threads) {
				t.join();
			}
		} catch ( Throwable th ) {
			DebugLog.logError(th);
		}
	}
	/**
	 * Caller must hold the lock. Each tracker's dispatch runs in turn on the calling thread,
	 * between two log lines with byte counts.
	 */
	private static void dispatch(){
		if ( !started ) {
			return;
		}
		DebugLog.log("dispatch()"+networkUsageSuffix());
		for (Tracker t : trackers){
			t.dispatch();
		}
		DebugLog.log(".. dispatch() done"+networkUsageSuffix());
	}
	
	
	
	
	
	/**
	 * Per-UID TrafficStats counts need API level 8, so older versions get an empty suffix. The
	 * first call only stores the baseline. For example, with a baseline RX of 1000 and a current
	 * RX of 1500, the line shows RX=500.
	 */
	private static String networkUsageSuffix() {
		if ( Build.VERSION.SDK_INT < 8 ) {
			return "";
		}
		int myUid = android.os.Process.myUid();
		long rxb = TrafficStats.getUidRxBytes(myUid);
		long txb = TrafficStats.getUidTxBytes(myUid);
		if ( !trafficInitialized ) {
			lastTxBytes = txb;
			lastRxBytes = rxb;
			trafficInitialized = true;
			return "";
		}
		return " RX="+(rxb-lastRxBytes)+" TX="+(txb-lastTxBytes);
	}
	

	

	/**
	 * Returns null for a null name, before setContext2, or when the file does not exist. The
	 * missing-file case is not logged.
	 */
	static FileInputStream openInputFile(String name){
		if (name==null || context==null){
			return null;
		}
		FileInputStream r = null;
		try {
			r = context.openFileInput(name);
		} catch (FileNotFoundException e) {
		} catch (Throwable ex ) {
			DebugLog.logError(ex);
		}
		return r;
	}
	/**
	 * MODE_PRIVATE replaces any existing content. Returns null for a null name, a missing context
	 * or any error.
	 */
	static FileOutputStream openOutputFile(String name){
		if (name==null || context==null){
			return null;
		}
		FileOutputStream r = null;
		try {
			r = context.openFileOutput(name, Context.MODE_PRIVATE);
		} catch (Throwable ex ) {
			DebugLog.logError(ex);
		}
		return r;
	}
}
