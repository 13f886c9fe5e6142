/*
 * Maps a number to the label of its range. Each constant holds an array of buckets, and format
 * walks them in order to the first limit above the value; a limit of -1 marks an open-ended
 * bucket.
 */
package com.norratro.utils.service;

/**
 * Turns a number into the label of its range, so that trackers get a few values instead of
 * every number.
 */
enum ValueFormatter {

	/** Seconds, by AnalyticsService.timeBuckets. */
	SECOND(AnalyticsService.timeBuckets),
	/** Counts, by AnalyticsService.countBuckets. */
	COUNT(AnalyticsService.countBuckets);

	private final Bucket[] buckets;

	ValueFormatter(Bucket[] buckets) {
		this.buckets = buckets;
	}

	/**
	 * The label of the first bucket whose limit is above value, or of the -1 bucket past the
	 * last: COUNT gives "10-29" for 12.
	 */
	String format(int value) {
		for ( Bucket b : buckets ) {
			// Buckets are checked in array order, so a -1 bucket catches every value that no
			// earlier limit exceeded, and any bucket after it is never reached.
			if ( b.limit > value || b.limit == -1 ) {
				return b.label;
			}
		}
		return null;
	}
}
