/*
 * Extends the menu item record with a position and a highlight image, both fixed at construction,
 * for the buttons of the footer itself.
 */
package com.norratro.sns;

import android.graphics.drawable.Drawable;

/**
 * A footer button's resources: a menu item's page URL and two images, with its 1-based position
 * and its highlight image.
 */
public class FooterResItem extends FooterMenuItem {

	/** 位置(1から、1はフッターボタン01). */
	private final int mPosition;

	/** 点灯中の画像. */
	private final Drawable mImgHighlight;

	/**
	 * コンストラクタ.
	 */
	FooterResItem(String url, int position, Drawable imgReleased, Drawable imgPressed, Drawable imgHighlight) {
		super(url, imgReleased, imgPressed);
		// FooterResManager sets this to the list index plus one, so the first entry in the
		// definition file gets position 1.
		mPosition = position;
		mImgHighlight = imgHighlight;
	}

	/**
	 * 位置(1から)を取得する.
	 */
	public int getPosition() {
		return mPosition;
	}

	/**
	 * 点灯中の画像を取得する.
	 */
	public Drawable getImgHighlight() {
		return mImgHighlight;
	}
}
