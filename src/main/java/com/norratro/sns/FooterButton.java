/*
 * Swaps the ImageView's drawable among four stored images and keeps two flags alongside, so touch
 * handling can ask which state the button is in. The images must be set through the setters before
 * any change method runs, because each change method shows whatever is stored. A change method
 * called while its image is unset shows no image.
 */
package com.norratro.sns;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A button of the footer or of the footer menu. It shows one image per state and keeps the
 * state that the touch code reads: a press keeps a highlight, and released clears both.
 */
public class FooterButton extends ImageView {

	/** 通常の画像. */
	private Drawable mImgReleased;

	/** 押下中の画像. */
	private Drawable mImgPressed;

	/** 点灯中の画像. */
	private Drawable mImgHighlight;

	/** メニューが開いている時の押下中の画像. */
	private Drawable mImgOpenedPressed;

	/** 押下中フラグ. */
	private boolean mIsStatePressed;

	/** 点灯中フラグ. */
	private boolean mIsStateHighlight;

	/** ボタンの画面URL. */
	private String mUrl;

	/**
	 * コンストラクタ(レイアウトから).
	 */
	public FooterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * ボタンの画面URLを取得する.
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * ボタンの画面URLを設定する.
	 */
	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * 通常の画像を設定する.
	 */
	public void setImgReleased(Drawable img) {
		mImgReleased = img;
	}

	/**
	 * 押下中の画像を設定する.
	 */
	public void setImgPressed(Drawable img) {
		mImgPressed = img;
	}

	/**
	 * 点灯中の画像を設定する.
	 */
	public void setImgHighlight(Drawable img) {
		mImgHighlight = img;
	}

	/**
	 * メニューが開いている時の押下中の画像を設定する.
	 */
	public void setImgOpenedPressed(Drawable img) {
		mImgOpenedPressed = img;
	}

	/**
	 * 通常の画像を表示する。押下中も点灯中も解除する.
	 */
	public void changeImgReleased() {
		// This is the only method that clears the highlight flag, so a highlighted button stays
		// flagged through presses until it is released.
		setImageDrawable(mImgReleased);
		mIsStatePressed = false;
		mIsStateHighlight = false;
	}

	/**
	 * 押下中の画像を表示する。点灯中はそのまま.
	 */
	public void changeImgPressed() {
		// The highlight flag survives this call. A highlighted button that is pressed therefore
		// reports true from both isStatePressed and isStateHighlight.
		setImageDrawable(mImgPressed);
		mIsStatePressed = true;
	}

	/**
	 * 点灯中の画像を表示する。押下中は解除する.
	 */
	public void changeImgHighlight() {
		setImageDrawable(mImgHighlight);
		mIsStatePressed = false;
		mIsStateHighlight = true;
	}

	/**
	 * メニューが開いている時の押下中の画像を表示する。点灯中はそのまま.
	 */
	public void changeImgOpenedPressed() {
		// Sets the same flags as changeImgPressed; only the image differs, so the caller chooses
		// which pressed image fits.
		setImageDrawable(mImgOpenedPressed);
		mIsStatePressed = true;
	}

	/**
	 * 押下中かどうか.
	 */
	public boolean isStatePressed() {
		return mIsStatePressed;
	}

	/**
	 * 点灯中かどうか.
	 */
	public boolean isStateHighlight() {
		return mIsStateHighlight;
	}
}
