/*
 * Holds one fixed limit and label pair for a ValueFormatter; both fields are final and
 * package-private.
 */
package com.norratro.utils.service;

/**
 * One range of a ValueFormatter: values below limit that no earlier bucket took get label. A
 * limit of -1 takes every value left.
 */
final class Bucket {

	final int limit;
	final String label;

	Bucket(int limit, String label) {
		this.limit = limit;
		this.label = label;
	}
}
