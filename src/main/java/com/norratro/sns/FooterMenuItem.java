/*
 * Holds a page URL and a released and a pressed image as immutable values. Only code in this
 * package can create one, and FooterResItem extends it for the footer's own buttons.
 */
package com.norratro.sns;

import android.graphics.drawable.Drawable;

/**
 * A footer menu button's resources: its page URL and its two images.
 */
public class FooterMenuItem {

	/** 画面URL. */
	private final String mUrl;

	/** 通常の画像. */
	private final Drawable mImgReleased;

	/** 押下中の画像. */
	private final Drawable mImgPressed;

	/**
	 * コンストラクタ.
	 */
	FooterMenuItem(String url, Drawable imgReleased, Drawable imgPressed) {
		// The URL is stored as given; FooterResManager passes it already joined to the server base
		// URL.
		mUrl = url;
		mImgReleased = imgReleased;
		mImgPressed = imgPressed;
	}

	/**
	 * 画面URLを取得する.
	 */
	public String getUrl() {
		return mUrl;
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
}
