/*
 * Keeps slot names and values in static maps shared by every caller. names says which slots exist,
 * given collects new values, and applied holds what trackers receive. refresh moves given into
 * applied, and applyAttributes walks the named slots and passes each applied value to a tracker.
 */
package com.norratro.utils.service;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The attribute slots that go with each event of a tracker that applies them. Slots from 32768
 * up are the service's own (global), the others the game's. A value given to a slot is handed on
 * from the next refresh, so the events of one page view carry one set of values.
 */
final class TrackerHelper {

	/**
	 * A slot's value: a string, or a number with its formatter.
	 */
	private static final class Value {
		final String string;
		final ValueFormatter formatter;
		final int number;

		Value(String string, ValueFormatter formatter, int number) {
			this.string = string;
			this.formatter = formatter;
			this.number = number;
		}
	}

	/**
	 * A TreeMap, so applyAttributes visits slots in ascending order.
	 */
	private static final TreeMap<Integer,String> names = new TreeMap<Integer,String>();
	/** Values given since the last refresh. */
	private static final HashMap<Integer,Value> given = new HashMap<Integer,Value>();
	/** Values handed on to trackers. */
	private static final HashMap<Integer,Value> applied = new HashMap<Integer,Value>();
	/** Nothing is handed on while this is null. */
	private static String rootTag = null;

	static void assignAttribute(int slot, String name) {
		names.put(slot, name);
	}

	static void setAttribute(int slot, String value) {
		given.put(slot, new Value(value, null, 0));
	}

	static void reportValue(int slot, ValueFormatter formatter, int value) {
		// A later value for the same slot replaces the earlier one in given, whether string or
		// number, so only the last value before a refresh counts.
		given.put(slot, new Value(null, formatter, value));
	}

	/**
	 * Drops the slot's name and values at once.
	 */
	static void removeAttribute(int slot) {
		names.remove(slot);
		given.remove(slot);
		applied.remove(slot);
	}

	/**
	 * The values given since the last refresh are handed on from now on.
	 */
	static void refresh() {
		// Slots that were not given again keep their older applied value.
		applied.putAll(given);
		given.clear();
	}

	static void setRootTag(String tag) {
		rootTag = tag;
		// Also refreshes, so values given before the tag was set are handed on once it is set.
		refresh();
	}

	/**
	 * Hands each slot that has a name and a value to the tracker, in slot order, with the slot as
	 * its tag. Does nothing while the root tag is null.
	 */
	static void applyAttributes(Tracker tracker) {
		if ( rootTag == null ) {
			return;
		}
		for ( Map.Entry<Integer,String> e : names.entrySet() ) {
			int slot = e.getKey();
			Value v = applied.get(slot);
			// A named slot without an applied value is skipped, and a value whose slot has no name
			// is never sent.
			if ( v == null ) {
				continue;
			}
			if ( v.formatter == null ) {
				// For example, slot 40000 holding a string goes out as setAttributeString(true,
				// 40000, name, value), while slot 3 holding a number goes to setAttributeInt with
				// global false.
				tracker.setAttributeString(slot >= 32768, slot, e.getValue(), v.string);
			} else {
				tracker.setAttributeInt(slot >= 32768, slot, e.getValue(), v.formatter, v.number);
			}
		}
	}
}
