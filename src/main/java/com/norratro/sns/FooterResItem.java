package com.norratro.sns;

import android.graphics.drawable.Drawable;

/**
 * A footer button's resources: its page URL, its 1-based position and its three images.
 */
public class FooterResItem {

	/** 画面URL. */
	private final String mUrl;

	/** 位置(1から、1はフッターボタン01). */
	private final int mPosition;

	/** 通常の画像. */
	private final Drawable mImgReleased;

	/** 押下中の画像. */
	private final Drawable mImgPressed;

	/** 点灯中の画像. */
	private final Drawable mImgHighlight;

	/**
	 * コンストラクタ.
	 */
	FooterResItem(String url, int position, Drawable imgReleased, Drawable imgPressed, Drawable imgHighlight) {
		mUrl = url;
		mPosition = position;
		mImgReleased = imgReleased;
		mImgPressed = imgPressed;
		mImgHighlight = imgHighlight;
	}

	/**
	 * 画面URLを取得する.
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * 位置(1から)を取得する.
	 */
	public int getPosition() {
		return mPosition;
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
}
