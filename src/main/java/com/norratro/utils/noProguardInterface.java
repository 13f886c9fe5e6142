package com.norratro.utils;

/**
 * Marker for classes that are found by name or reflection (the trackers, SNSView), so that they
 * are kept whole when the app is shrunk.
 */
public interface noProguardInterface {
}
