package com.norratro.purchase;

/**
 * The record of one purchase, handed to the trackers that take the full purchase.
 */
public class PurchaseInfo {
}
