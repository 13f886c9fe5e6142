/*
 * Holds the four fixed images of the footer's menu button: released, pressed, highlighted while
 * the menu is open, and pressed while open. FooterResManager builds it from the menuButton entry,
 * and FooterButton has a matching setter for each image.
 */
package com.norratro.sns;

import android.graphics.drawable.Drawable;

/**
 * The images of the footer's menu button (05).
 */
public class FooterTicketRes {

	/** 通常の画像. */
	private final Drawable mImgReleased;

	/** 押下中の画像. */
	private final Drawable mImgPressed;

	/** 点灯中(メニューが開いている)の画像. */
	private final Drawable mImgHighlight;

	/** メニューが開いている時の押下中の画像. */
	private final Drawable mImgOpenedPressed;

	/**
	 * コンストラクタ.
	 */
	FooterTicketRes(Drawable imgReleased, Drawable imgPressed, Drawable imgHighlight, Drawable imgOpenedPressed) {
		// All four arguments are Drawables, so their order is the only thing that ties each image
		// to its state.
		mImgReleased = imgReleased;
		mImgPressed = imgPressed;
		mImgHighlight = imgHighlight;
		mImgOpenedPressed = imgOpenedPressed;
	}

	/**
	 * 通常の画像を取得する.
	 */
	public Drawable getImgReleased() {
		return mImgReleased;
	}

	/**
	 * 押下中の画像を取得する.
	 */
	public Drawable getImgPressed() {
		return mImgPressed;
	}

	/**
	 * 点灯中の画像を取得する.
	 */
	public Drawable getImgHighlight() {
		return mImgHighlight;
	}

	/**
	 * メニューが開いている時の押下中の画像を取得する.
	 */
	public Drawable getImgOpenedPressed() {
		return mImgOpenedPressed;
	}
}
