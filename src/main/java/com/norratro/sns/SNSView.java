/*
 * Drives a ticket panel that slides in and out over a web view, together with a bottom footer of
 * five image buttons and a grid menu that pops up above it. init picks layouts by screen width,
 * inflates the footer container and menu, wires the ticket bar, adds the web view and registers
 * with FooterResManager. Once resources are ready, prepareFooter and prepareFooterMenu bind images
 * and URLs, build the animations and open the footer. Touches on the footer and the menu become
 * buttons by dividing the touch position by sizes measured at the first window focus, and taps go
 * to the SNSViewListener. Footer open and close requests pass through a queue so one animation
 * runs at a time and repeated requests collapse.
 */
package com.norratro.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.acrodea.vividruntime.launcher.LauncherAnim;
import com.acrodea.vividruntime.launcher.LauncherDrawable;
import com.acrodea.vividruntime.launcher.LauncherId;
import com.acrodea.vividruntime.launcher.LauncherLayout;
import com.norratro.config.UrlConfig;
import com.norratro.utils.android.LogUtil;
import com.norratro.utils.noProguardInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own click listener for the start button, the update button and the menu dim layer.
 * The footer, menu and slide methods check for null layouts or animations first, so they do
 * nothing when called before init and the resource callback have built them.
 */
public class SNSView extends RelativeLayout implements View.OnClickListener, noProguardInterface {

	/**
	 * Menuボタン(フッターボタン05)のリソースID.
	 */
	static final int FOOTER_BUTTON05_RES_ID = LauncherId.footer_button05;

	/**
	 * フッターを表示するURLの前方一致パターン(デフォルト).
	 */
	private static final String[] FOOTER_VISIBLE_URL_DEFAULT = { UrlConfig.getInstance().getUrl(1),
			UrlConfig.getInstance().getUrl(2) };

	/** フッターメニューのカラム数. */
	private static final int FOOTER_MENU_COLUMN_NUM = 4;

	/** フッターが開く、またはフッターが閉じる時のアニメーション実行中フラグ、フッターメニューはまたフラグがない. */
	boolean isFooterAnimation;

	/** アクティビティ. */
	Activity mActivity;

	/** フッター閉じアニメーションを格納する. */
	private Animation mAnimFooterClose;

	/** メニュー閉じアニメーションを格納する. */
	private Animation mAnimFooterMenuClose;

	/** メニュー開くアニメーションを格納する. */
	private Animation mAnimFooterMenuOpen;

	/** フッター開くアニメーションを格納する. */
	private Animation mAnimFooterOpen;

	/** 画面スライドインアニメーションを格納する. */
	private Animation mAnimViewSlideIn;

	/** 画面スライドアウトアニメーションを格納する. */
	private Animation mAnimViewSlideOut;

	/** イベントリスナ. */
	SNSViewListener mEventListener;

	/** フッター. */
	LinearLayout mFooter;

	/** フッターのボタンエリア. */
	LinearLayout mFooterButtonArea;

	/** フッターボタンのリスト. */
	List<FooterButton> mFooterButtonList;

	/** フッターボタン1つの幅. */
	int mFooterButtonWidth;

	/** フッタメニューのボタン. */
	FooterButton[][] mFooterMenuButtonArray;

	/** フッタメニューの1行の高さ. */
	int mFooterMenuRowHeight;

	/** フッタメニュー画面中各ボタンの幅. */
	int mFooterMenuButtonWidth;

	/** フッタメニューカバレイヤー. */
	View mFooterMenuDimBg;

	/** フッタメニューのレイアウト. */
	LinearLayout mFooterMenuLayout;

	/** フッターボタンのリソース項目リスト. */
	private ArrayList<FooterResItem> mFooterResItemList;

	/** フッターを表示するURLの前方一致パターンのリスト. */
	ArrayList<String> mFooterVisibleUrlPatterns;

	/** 最近にDOWNで選択されたフッター. */
	FooterButton mLastPressedFooterButton;

	/** 最近にDOWNで選択されたフッターメニューボタン. */
	FooterButton mLastPressedFooterMenuButton;

	/** 最近に選択されたフッターボタン. */
	FooterButton mLastSelectedFooterButton;

	/** UIスレッド用Handler. */
	Handler mUIHandler;

	/** 初期化フラグ. */
	private boolean mIsInitialized;

	/** 最初の画面表示時かどうかのフラグ. */
	private boolean mIsFirst;

	/** レイアウトリソースID. */
	private int mResLayoutFooter;

	/** レイアウトリソースID. */
	private int mResLayoutFooterMenu;

	/** レイアウトリソースID. */
	private int mResLayoutFooterMenuRow;

	/** レイアウトリソースID. */
	private int mResLayoutFooterMenuButton;

	/** チケットすたーとボタンリソースID. */
	private int mResDrawableTicketStartButton;

	/** チケットreすたーとボタンリソースID. */
	int mResDrawableTicketRestartButton;

	/** アップデートボタンリソースID. */
	private int mResDrawableTicketUpdateButton;

	/** チケット背景リソースID. */
	private int mResDrawableTicketBg;

	/** チケットUIすたーとボタン. */
	Button mTicketStartButton;

	/** チケットUIタイトル. */
	View mTicketTitle;

	/** アップデートボタン. */
	private Button mUpdateButton;

	/** スライドアニメーション開始時にリスナへ渡すURL. */
	String mWillLoadUrl;

	/** チケット開始済みフラグ. */
	boolean isTicketStarted;

	/** フッターメニューのタッチリスナ. */
	private View.OnTouchListener mFooterMenuTouchListener = new View.OnTouchListener() {
		// Maps a touch on the menu layout to a grid cell by dividing the coordinates by the
		// measured button width and row height. For example, with 270-pixel buttons and 150-pixel
		// rows, a touch at (600, 200) picks row 1, column 2. Returning true makes the layout
		// consume every event it receives.
		public final boolean onTouch(View v, MotionEvent event) {

			// Only touches inside the layout's bounds select a button; a finger dragged outside
			// falls to the else branch, which releases whatever is still pressed.
			if (event.getX() >= 0 && event.getX() <= mFooterMenuLayout.getWidth() && event.getY() >= 0
					&& event.getY() <= mFooterMenuLayout.getHeight()) {

				int w = (int) (event.getX() / mFooterMenuButtonWidth);
				int h = (int) (event.getY() / mFooterMenuRowHeight);
				// A touch on the right or bottom edge, or below the last built row, gives an index
				// outside the array, such as column 1080 / 270 = 4; the exception is swallowed and
				// the event ignored.
				try {
					final FooterButton fb = mFooterMenuButtonArray[h][w];
					// Cells past the last menu item stay null, so touching an empty slot does
					// nothing and leaves the previously pressed button as it was.
					if (fb != null) {
						// ACTION_UP releases the button and fires its URL. Any other action, such as
						// down or move, shows the pressed image.
						if (MotionEvent.ACTION_UP == event.getAction()) {
							// A disabled view does not pass touches to its touch listener, so
							// further taps are ignored until the delayed task below enables the
							// layout again 500 ms later; this keeps one tap from firing twice.
							mFooterMenuLayout.setEnabled(false);
							fb.changeImgReleased();

							// A button with a null or empty URL only goes back to its released
							// image: no callback fires and the menu stays open.
							if (fb.getUrl() != null && fb.getUrl().length() != 0) {
								mEventListener.onFooterMenuButtonClick(fb.getUrl());
								footerMenuClose();
							}

							(new Thread(new Runnable() {
								public final void run() {
									mUIHandler.postDelayed(new Runnable() {
										public final void run() {
											mFooterMenuLayout.setEnabled(true);
										}
									}, 500);
								}
							})).start();

						} else {
							fb.changeImgPressed();
						}
						// When the finger slides from one cell to another, the earlier button is
						// released so that only one button shows the pressed image.
						if (mLastPressedFooterMenuButton != null && mLastPressedFooterMenuButton != fb) {
							if (mLastPressedFooterMenuButton.isStatePressed()) {
								mLastPressedFooterMenuButton.changeImgReleased();
							}
						}
						mLastPressedFooterMenuButton = fb;
					}
				} catch (ArrayIndexOutOfBoundsException ae) {
					// 脇を触ってこの例外起きても何もしない.
				}
			} else {
				// The reference is cleared only when that button was still pressed; a button
				// already released by an ACTION_UP stays remembered.
				if (mLastPressedFooterMenuButton != null) {
					if (mLastPressedFooterMenuButton.isStatePressed()) {
						mLastPressedFooterMenuButton.changeImgReleased();
						mLastPressedFooterMenuButton = null;
					}
				}
			}
			return true;
		}
	};

	/**
	 * フッターの開閉キュー.
	 */
	private LinkedList<FooterAction> mFooterQueue;

	/** フッターボタンエリアのタッチリスナ. */
	private View.OnTouchListener mFooterTouchListener = new View.OnTouchListener() {
		// Maps a touch on the footer button area to an entry of mFooterButtonList by dividing x by
		// one button's width: indices 0 to 3 are buttons 01 to 04 and index 4 is button 05, as
		// added by prepareFooter. For example, with 216-pixel buttons a touch at x = 500 gives
		// index 2, button 03.
		public final boolean onTouch(View v, MotionEvent event) {

			if (event.getX() >= 0 && event.getX() <= mFooterButtonArea.getWidth() && event.getY() >= 0
					&& event.getY() <= mFooterButtonArea.getHeight()) {

				final int w = (int) (event.getX() / mFooterButtonWidth);

				// A column past the last list entry throws IndexOutOfBoundsException, which is
				// swallowed so the touch is ignored.
				try {
					final FooterButton fb = mFooterButtonList.get(w);
					if (MotionEvent.ACTION_UP == event.getAction()) {

						// On release the area is disabled for 500 ms, the button is highlighted
						// and its URL is reported before the menu is toggled or closed.
						mFooterButtonArea.setEnabled(false);
						fb.changeImgHighlight();
						mEventListener.onFooterButtonClick(fb.getUrl());

						// Button 05 toggles the menu and is not recorded as the selected button;
						// any other button closes the menu, becomes the selected one and releases
						// the one selected before it.
						if (fb.getId() == FOOTER_BUTTON05_RES_ID) {
							LogUtil.debug("fb.getId() == FOOTER_BUTTON05_RES_ID " + fb.getId());
							LogUtil.debug("mFooterMenuArea.isShown():" + mFooterMenuLayout.isShown());
							if (!mFooterMenuLayout.isShown()) {
								footerMenuOpen();
							} else {
								footerMenuClose();
							}
						} else {
							footerMenuClose();

							if (mLastSelectedFooterButton != null && mLastSelectedFooterButton != fb) {
								mLastSelectedFooterButton.changeImgReleased();
							}
							mLastSelectedFooterButton = fb;
						}

						(new Thread(new Runnable() {
							public final void run() {
								// 500ms後にフッターボタンエリアを再度有効にする.
								mUIHandler.postDelayed(new Runnable() {
									public final void run() {
										mFooterButtonArea.setEnabled(true);
									}
								}, 500);
							}
						})).start();

					} else {
						// Moving within the button that is already pressed changes nothing, so the
						// image is not reset on every move event.
						if (MotionEvent.ACTION_MOVE == event.getAction()) {
							if (mLastPressedFooterButton != null && mLastPressedFooterButton == fb) {
								return true;
							}
						}

						// A button that is not pressed, or is pressed while highlighted, gets the
						// pressed image; button 05, once highlighted, shows its opened-pressed
						// image instead.
						if (!fb.isStatePressed() || fb.isStateHighlight()) {
							if (fb.getId() == FOOTER_BUTTON05_RES_ID && fb.isStateHighlight()) {
								fb.changeImgOpenedPressed();
							} else {
								fb.changeImgPressed();
							}
						}
					}
					// When the finger moves onto another button, the previous one is restored: a
					// highlighted button keeps its highlight, button 05 is highlighted while the
					// menu is shown, and any other button is released.
					if (mLastPressedFooterButton != null && mLastPressedFooterButton != fb) {
						if (mLastPressedFooterButton.isStatePressed()) {
							if (mLastPressedFooterButton.isStateHighlight()) {
								mLastPressedFooterButton.changeImgHighlight();
							} else if (mLastPressedFooterButton.isStatePressed()) {
								if (mLastPressedFooterButton.getId() == FOOTER_BUTTON05_RES_ID
										&& mFooterMenuLayout.isShown()) { // FOOTER_BUTTON05以外ボタンのタッチでかつメニューが開いている状態.
									mLastPressedFooterButton.changeImgHighlight();
								} else {
									mLastPressedFooterButton.changeImgReleased();
								}
							}
						}

					}

					mLastPressedFooterButton = fb;

				} catch (IndexOutOfBoundsException ae) {
				}

			} else {
				// A touch leaving the area restores the last pressed button to its highlight or
				// released image and forgets it, so moving back in starts fresh.
				if (mLastPressedFooterButton != null) {
					if (mLastPressedFooterButton.isStateHighlight()) {
						mLastPressedFooterButton.changeImgHighlight();
					} else {
						mLastPressedFooterButton.changeImgReleased();
					}
					mLastPressedFooterButton = null;
				}
			}
			return true;
		}
	};

	/**
	 * コンストラクタ初期化.
	 */
	public SNSView(Context context, AttributeSet attrs) {
		// Only defaults are set here: these resource ids are the ones kept for widths below 540
		// pixels, and setResourceByResolution may replace them during init. Views, animations and
		// lists are built later by init and the resource callback.
		super(context, attrs);

		// 初期化処理.
		mIsInitialized = false;
		mIsFirst = false;
		mFooterQueue = new LinkedList<FooterAction>();

		// The handler belongs to the thread that constructs the view; the delayed re-enables and
		// the footer setup after resource loading are all posted to it.
		mUIHandler = new Handler();

		mResLayoutFooter = LauncherLayout.sns_footer;
		mResLayoutFooterMenu = LauncherLayout.sns_footer_menu;
		mResLayoutFooterMenuRow = LauncherLayout.sns_footer_menu_row;
		mResLayoutFooterMenuButton = LauncherLayout.sns_footer_menu_button;

		mResDrawableTicketStartButton = LauncherDrawable.ticket_start_button;
		mResDrawableTicketRestartButton = LauncherDrawable.ticket_restart_button;
		mResDrawableTicketUpdateButton = LauncherDrawable.ticket_update_button;
		mResDrawableTicketBg = LauncherDrawable.ticket_bg;

		isTicketStarted = false;
	}

	/**
	 * すたーとぼたんなどクリック制御.
	 */
	final void clickableViewsSetEnabled(boolean enabled) {
		// Each view is null-checked because a click can arrive before the ticket bar or the menu
		// has been prepared; disabled buttons do not fire their click listeners, which is how
		// onClick blocks repeated taps.
		LogUtil.debug("clickableViewsSetEnabled() enabled:" + enabled);

		// チケット.
		if (mTicketStartButton != null) {
			mTicketStartButton.setEnabled(enabled);
		}

		// アップデートボタン.
		if (mUpdateButton != null) {
			mUpdateButton.setEnabled(enabled);
		}

		// フッターメニュー.
		if (mFooterMenuDimBg != null) {
			mFooterMenuDimBg.setEnabled(enabled);
		}
	}

	/**
	 * フッター状態設定.
	 */
	private void footerOffer(FooterAction key) {
		// An empty queue means no footer animation is pending, so the action is queued and
		// processed at once; otherwise it waits until the running animation's end handler polls
		// the head and calls footerPeek.
		if (mFooterQueue.peek() == null) {
			mFooterQueue.offer(key);
			footerPeek();
		} else {
			mFooterQueue.offer(key);
		}
	}

	/**
	 * フッター状態設定.
	 */
	final void footerPeek() {
		// The head action stays queued while its animation runs and is removed by that animation's
		// end handler, so a non-empty queue marks an animation in progress.
		FooterAction key;
		while (true) {
			key = mFooterQueue.peek();

			if (null == key) {
				break;
			}

			// Repeats are collapsed by skipping to the last occurrence of the head's action.
			// Example: with [open, close, open] queued, lastIndexOf returns 2, two polls leave
			// [open], and the close in between never animates.
			int index = mFooterQueue.lastIndexOf(key);

			if (0 != index) {
				for (int i = 0; i < index; i++) {
					mFooterQueue.poll();
				}
			}

			switch (key) {
			case open:
				// If the footer is already shown and nothing is animating, the request is dropped
				// and the next one is handled at once without starting an animation.
				if (isFooterAnimation || !mFooter.isShown()) {
					mFooter.startAnimation(mAnimFooterOpen);
					return;
				} else {
					footerPoll();
					footerPeek();
					return;
				}
			case close:
				// A close on an already hidden footer is dropped the same way, and the loop then
				// looks at the next queued action.
				if (isFooterAnimation || mFooter.isShown()) {
					mFooter.startAnimation(mAnimFooterClose);
					return;
				} else {
					footerPoll();
					continue;
				}
			default:
				return;
			}
		}
	}

	/**
	 * フッター状態設定.
	 */
	final void footerPoll() {
		// Removes the head, which is the action whose animation just ended; on an empty queue poll
		// returns null and nothing changes.
		mFooterQueue.poll();
	}

	/**
	 * フッター表示サイズ定義取得.
	 */
	private void getFooterViewSize() {
		// Sizes come from laid-out views, so this must run after layout; onWindowFocusChanged
		// calls it on the first focus. Button 01 gives the footer column width and the sample menu
		// button gives the menu cell size, which the two touch listeners divide by.
		LogUtil.debug("getFooterViewSize()");
		try {
			FooterButton fb = (FooterButton) findViewById(LauncherId.footer_button01);
			mFooterButtonWidth = fb.getWidth();
			LogUtil.debug("mFooterButtonWidth:" + mFooterButtonWidth);

			fb = (FooterButton) findViewById(LauncherId.footer_menu_sample_button);
			mFooterMenuRowHeight = fb.getHeight();
			LogUtil.debug("mFooterMenuRowHeight:" + mFooterMenuRowHeight);
			mFooterMenuButtonWidth = fb.getWidth();
			LogUtil.debug("mFooterMenuButtonWidth:" + mFooterMenuButtonWidth);

			// After measuring, the sample button, the footer and the menu are hidden; the footer
			// is made visible again by the open animation's end handler.
			fb.setVisibility(View.GONE);
			mFooter.setVisibility(View.GONE);

			mFooterMenuLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			LogUtil.error("getFooterViewSize() e:" + e.toString());
		}
	}

	/**
	 * メインレイアウト展開.
	 */
	private void inflateLayout() {
		// mFooter is looked up in the activity rather than in this view, and the footer layout
		// chosen by setResourceByResolution is inflated into it.
		LogUtil.debug("inflateLayout()");
		try {
			// 本体をロード.
			mFooter = (LinearLayout) mActivity.findViewById(LauncherId.footer);
			LayoutInflater inflater = LayoutInflater.from(mActivity.getApplicationContext());
			mFooter.addView(inflater.inflate(mResLayoutFooter, null));

			// レイアウトパラメータ設定.
			LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// レイアウトパラメータ設定.
			llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			llp.addRule(RelativeLayout.CENTER_HORIZONTAL);

			// 挿入位置(フッターのインデックス).
			// The menu is inserted into this view at the index the footer has in its own parent.
			int index = ((ViewGroup) mFooter.getParent()).indexOfChild(mFooter);

			// メニュバーのデザイン.
			mFooterMenuLayout = (LinearLayout) inflater.inflate(mResLayoutFooterMenu, null);
			// The menu is added to this view bottom-aligned and centered horizontally, using the
			// layout picked for the screen width.
			addView(mFooterMenuLayout, index, llp);

		} catch (Exception e) {
			LogUtil.error("inflateLayout() e:" + e.toString());
		}
	}

	/**
	 * フッター準備.
	 */
	final void prepareFooter() {
		// Runs from the resource-ready callback. Buttons 01 to 04 take their URL and images from
		// the first four resource items in list order, so the list needs at least four entries;
		// with fewer, get throws, and the catch logs it and skips the rest, leaving the touch
		// listener and animations unset.
		LogUtil.debug("prepareFooter()");
		try {
			// フッターボタンリスト作成.
			mFooterButtonArea = (LinearLayout) findViewById(LauncherId.footer_button_area);

			FooterResManager instance = FooterResManager.getInstance(mActivity.getApplicationContext());
			mFooterResItemList = instance.getFooterItems();
			mFooterButtonList = new ArrayList<FooterButton>();

			FooterButton fb0 = (FooterButton) findViewById(LauncherId.footer_button01);
			mFooterButtonList.add(fb0);
			FooterButton fb1 = (FooterButton) findViewById(LauncherId.footer_button02);
			mFooterButtonList.add(fb1);
			FooterButton fb2 = (FooterButton) findViewById(LauncherId.footer_button03);
			mFooterButtonList.add(fb2);
			FooterButton fb3 = (FooterButton) findViewById(LauncherId.footer_button04);
			mFooterButtonList.add(fb3);

			for (int i = 0; i < mFooterButtonList.size(); i++) {
				FooterButton fb = mFooterButtonList.get(i);

				// フッターボタンの画面URL.
				fb.setUrl(mFooterResItemList.get(i).getUrl());
				fb.setImgReleased(mFooterResItemList.get(i).getImgReleased());
				fb.setImgPressed(mFooterResItemList.get(i).getImgPressed());
				fb.setImgHighlight(mFooterResItemList.get(i).getImgHighlight());

				// 初期リソースを変更する.
				fb.changeImgReleased();
			}

			// The list is sorted only after the buttons were bound, so the sort does not change
			// which item a button got, and later lookups use each item's position. Example: URL
			// lengths 30 and 12 give -(30 - 12) = -18, so the longer one sorts first.
			Collections.sort(mFooterResItemList, new Comparator<FooterResItem>() {
				// URLの長い順にソートする.
				public final int compare(FooterResItem s1, FooterResItem s2) {
					return -(s1.getUrl().length() - s2.getUrl().length());
				}
			});

			// フッターのメニューボタン(05)を設定する.
			FooterTicketRes ftr = instance.getMenuButtonRes();
			FooterButton fb05 = (FooterButton) findViewById(FOOTER_BUTTON05_RES_ID);

			fb05.setImgReleased(ftr.getImgReleased());
			fb05.setImgPressed(ftr.getImgPressed());
			fb05.setImgHighlight(ftr.getImgHighlight());
			fb05.setImgOpenedPressed(ftr.getImgOpenedPressed());
			// 初期リソースを変更する.
			fb05.changeImgReleased();
			// Button 05 is added last, at index 4, the column the footer touch listener reaches at
			// the fifth button width.
			mFooterButtonList.add(fb05);

			// フッターボタンイベントリスナーを設定する.
			mFooterButtonArea = (LinearLayout) mFooter.findViewById(LauncherId.footer_button_area);
			mFooterButtonArea.setOnTouchListener(mFooterTouchListener);

			// フッター背景設定.
			View fBg = mFooter.findViewById(LauncherId.footer_bg);
			fBg.setBackgroundDrawable(instance.getFooterBackground());

			// フッター開くアニメーションを格納する.
			mAnimFooterOpen = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), LauncherAnim.footer_open);
			// Both footer animations last 500 ms and keep their end state; their listeners set
			// isFooterAnimation, poll the finished action and call footerPeek, which moves the
			// queue forward.
			mAnimFooterOpen.setDuration(500);
			mAnimFooterOpen.setFillAfter(true);
			mAnimFooterOpen.setAnimationListener(new Animation.AnimationListener() {
				// The footer becomes visible only when the open animation ends, and the next
				// queued action starts from here.
				public final void onAnimationEnd(Animation anim) {
					mFooter.setVisibility(View.VISIBLE);
					mFooterButtonArea.setVisibility(View.VISIBLE);
					// フラグを初期化する.
					isFooterAnimation = false;
					// キューの先頭を取り除く.
					footerPoll();
					// 次のキューを処理する.
					footerPeek();
				}

				public final void onAnimationRepeat(Animation anim) {
				}

				public final void onAnimationStart(Animation anim) {
					// フラグを設置する.
					isFooterAnimation = true;
				}
			});

			// フッター閉まるアニメーションを格納する.
			mAnimFooterClose = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), LauncherAnim.footer_close);
			mAnimFooterClose.setDuration(500);
			mAnimFooterClose.setFillAfter(true);
			mAnimFooterClose.setAnimationListener(new Animation.AnimationListener() {
				public final void onAnimationEnd(Animation anim) {
					// フラグを初期化する.
					isFooterAnimation = false;
					// キューの先頭を取り除く.
					footerPoll();
					// 次のキューを処理する.
					footerPeek();
				}

				public final void onAnimationRepeat(Animation anim) {
				}

				public final void onAnimationStart(Animation anim) {
					// フラグを設置する.
					isFooterAnimation = true;
					// The close animation hides the footer and its button area as soon as it
					// starts.
					mFooter.setVisibility(View.GONE);
					mFooterButtonArea.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			LogUtil.error("prepareFooter() e:" + e.toString());
		}
	}

	/**
	 * フッタメニュー準備.
	 */
	final void prepareFooterMenu() {
		// Builds the menu grid row by row, four columns per row, filling mFooterMenuButtonArray in
		// the same order so the touch listener's row and column index finds the button drawn in
		// that cell.
		LogUtil.debug("prepareFooterMenu()");
		try {
			FooterResManager instance = FooterResManager.getInstance(mActivity.getApplicationContext());
			ArrayList<FooterMenuItem> menuList = instance.getMenuItems();

			// フッタメニューエリアレイアウトの背景を設定する.
			View footerMenuArea = findViewById(LauncherId.footer_menu_area);
			footerMenuArea.setBackgroundDrawable(instance.getMenuBackground());
			ImageView footerMenuImage = (ImageView) findViewById(LauncherId.footer_menu_image);
			footerMenuImage.setImageDrawable(instance.getMenuImage());

			// フッタメニューボタンをを作成する.
			// Example: 6 menu items give ceil(6 / 4) = 2 rows, and cells [1][2] and [1][3] stay
			// null.
			int rowNum = (int) (Math.ceil(menuList.size() / (double) FOOTER_MENU_COLUMN_NUM));
			mFooterMenuButtonArray = new FooterButton[rowNum][FOOTER_MENU_COLUMN_NUM];

			LayoutInflater inflater = LayoutInflater.from(mActivity);
			int offset = 0;
			for (int i = 0; i < rowNum; i++) {
				LinearLayout line = (LinearLayout) inflater.inflate(mResLayoutFooterMenuRow, null);
				for (int j = 0; j < FOOTER_MENU_COLUMN_NUM; j++) {
					// The last row stops early when the items run out, leaving the remaining cells
					// null; an empty item list gives zero rows.
					if (offset == menuList.size()) {
						break;
					}

					// ボタン対象情報を取得する.
					FooterMenuItem fmi = menuList.get(offset);
					// ボタンのビューを展開する.
					View v = inflater.inflate(mResLayoutFooterMenuButton, null);
					FooterButton menuFB = (FooterButton) v.findViewById(LauncherId.footer_menu_button);
					menuFB.setImgReleased(fmi.getImgReleased());
					menuFB.setImgPressed(fmi.getImgPressed());
					menuFB.setUrl(fmi.getUrl());
					offset++;
					menuFB.changeImgReleased();
					menuFB.setVisibility(View.VISIBLE);
					mFooterMenuButtonArray[i][j] = menuFB;
					line.addView(v);
				}
				mFooterMenuLayout.addView(line);
			}
			// The touch listener is set on the whole menu layout rather than on each button, so
			// hit testing depends on the measured cell sizes.
			mFooterMenuLayout.setOnTouchListener(mFooterMenuTouchListener);
			mFooterMenuDimBg = findViewById(LauncherId.footer_menu_dim_bg);
			// Taps on the dim layer behind the menu go to onClick, which closes the menu.
			mFooterMenuDimBg.setOnClickListener(this);

			// メニューを開くアニメーションを格納する.
			mAnimFooterMenuOpen = AnimationUtils.loadAnimation(mActivity.getApplicationContext(),
					LauncherAnim.footer_menu_open);
			// The menu animations last 200 ms; the open one shows the menu and dim layer when it
			// starts, and the close one hides both and releases button 05 when it ends.
			mAnimFooterMenuOpen.setDuration(200);
			mAnimFooterMenuOpen.setAnimationListener(new Animation.AnimationListener() {
				public final void onAnimationEnd(Animation anim) {
				}

				public final void onAnimationRepeat(Animation anim) {
				}

				public final void onAnimationStart(Animation anim) {
					mFooterMenuLayout.setVisibility(View.VISIBLE);
					mFooterMenuDimBg.setVisibility(View.VISIBLE);
				}
			});

			// メニューを閉じるアニメーションを格納する.
			mAnimFooterMenuClose = AnimationUtils.loadAnimation(mActivity.getApplicationContext(),
					LauncherAnim.footer_menu_close);
			mAnimFooterMenuClose.setDuration(200);
			mAnimFooterMenuClose.setAnimationListener(new Animation.AnimationListener() {
				public final void onAnimationEnd(Animation anim) {
					mFooterMenuLayout.setVisibility(View.GONE);
					mFooterMenuDimBg.setVisibility(View.GONE);
					((FooterButton) findViewById(FOOTER_BUTTON05_RES_ID)).changeImgReleased();
				}

				public final void onAnimationRepeat(Animation anim) {
				}

				public final void onAnimationStart(Animation anim) {
				}
			});
		} catch (Exception e) {
			LogUtil.error("prepareFooterMenu() e:" + e.toString());
		}
	}

	/**
	 * チケットバー準備.
	 */
	private void prepareTicketBar() {
		// Sets the ticket bar background and the start and update buttons from the width-dependent
		// drawables, then builds the two slide animations.
		LogUtil.debug("prepareTicketBar()");
		try {

			View v = findViewById(LauncherId.ticket_bar);
			v.setBackgroundResource(mResDrawableTicketBg);

			mTicketStartButton = (Button) findViewById(LauncherId.ticket_start_button);
			mTicketStartButton.setBackgroundResource(mResDrawableTicketStartButton);
			mTicketStartButton.setOnClickListener(this);

			mUpdateButton = (Button) findViewById(LauncherId.ticket_update_button);
			mUpdateButton.setBackgroundResource(mResDrawableTicketUpdateButton);
			mUpdateButton.setOnClickListener(this);

			// スライドインアニメーションを作成する.
			mAnimViewSlideIn = AnimationUtils
					.loadAnimation(mActivity.getApplicationContext(), LauncherAnim.view_slide_in);
			// Slide in and out last 500 ms; their start handlers pass mWillLoadUrl to the listener
			// and their end handlers reset it to an empty string.
			mAnimViewSlideIn.setDuration(500);
			mAnimViewSlideIn.setAnimationListener(new Animation.AnimationListener() {
				public final void onAnimationEnd(Animation anim) {
					mEventListener.onViewSlideInEnd();
					mWillLoadUrl = "";
				}

				public final void onAnimationRepeat(Animation anim) {
				}

				public final void onAnimationStart(Animation anim) {
					mEventListener.onViewSlideInStart(mWillLoadUrl);
				}
			});

			// スライドアウトアニメーションを作成する.
			mAnimViewSlideOut = AnimationUtils.loadAnimation(mActivity, LauncherAnim.view_slide_out);
			mAnimViewSlideOut.setDuration(500);
			mAnimViewSlideOut.setAnimationListener(new Animation.AnimationListener() {
				public final void onAnimationEnd(Animation anim) {
					// The first slide out to end marks the ticket as started and gives the start
					// button its restart image; from then on the ticket title ignores taps.
					if ((null != mTicketStartButton) && !isTicketStarted) {
						isTicketStarted = true;
						mTicketStartButton.setBackgroundResource(mResDrawableTicketRestartButton);
					}
					// The view is hidden before the listener is told the slide out has ended.
					setVisibility(View.GONE);
					mEventListener.onViewSlideOutEnd();
					mWillLoadUrl = "";
				}

				public final void onAnimationRepeat(Animation anim) {
				}

				public final void onAnimationStart(Animation anim) {
					mEventListener.onViewSlideOutStart(mWillLoadUrl);
				}
			});
		} catch (Exception e) {
			LogUtil.error("prepareTicketBar() e:" + e.toString());
		}
	}

	/**
	 * 表示領域に基づいて再設定.
	 */
	private void setResourceByResolution() {
		// Picks layouts and drawables by display width in pixels, testing the largest threshold
		// first; a 720-pixel screen gets the 720 layouts and the large drawables, and a width
		// below 540 keeps the constructor defaults. Must run before inflateLayout and
		// prepareTicketBar, which read these ids.
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		LogUtil.info("setResourceByResolution() width:" + width);
		if (1080 <= width) {
			mResLayoutFooter = LauncherLayout.sns_footer_1080;
			mResLayoutFooterMenu = LauncherLayout.sns_footer_menu_1080;
			mResLayoutFooterMenuRow = LauncherLayout.sns_footer_menu_row_1080;
			mResLayoutFooterMenuButton = LauncherLayout.sns_footer_menu_button_1080;
			mResDrawableTicketStartButton = LauncherDrawable.ticket_start_button_large;
			mResDrawableTicketRestartButton = LauncherDrawable.ticket_restart_button_large;
			mResDrawableTicketUpdateButton = LauncherDrawable.ticket_update_button_large;
			mResDrawableTicketBg = LauncherDrawable.ticket_bg_large;

		} else if (720 <= width) {
			mResLayoutFooter = LauncherLayout.sns_footer_720;
			mResLayoutFooterMenu = LauncherLayout.sns_footer_menu_720;
			mResLayoutFooterMenuRow = LauncherLayout.sns_footer_menu_row_720;
			mResLayoutFooterMenuButton = LauncherLayout.sns_footer_menu_button_720;
			mResDrawableTicketStartButton = LauncherDrawable.ticket_start_button_large;
			mResDrawableTicketRestartButton = LauncherDrawable.ticket_restart_button_large;
			mResDrawableTicketUpdateButton = LauncherDrawable.ticket_update_button_large;
			mResDrawableTicketBg = LauncherDrawable.ticket_bg_large;

		} else if (540 <= width) {
			mResLayoutFooter = LauncherLayout.sns_footer_540;
			mResLayoutFooterMenu = LauncherLayout.sns_footer_menu_540;
			mResLayoutFooterMenuRow = LauncherLayout.sns_footer_menu_row_540;
			mResLayoutFooterMenuButton = LauncherLayout.sns_footer_menu_button_540;
			mResDrawableTicketStartButton = LauncherDrawable.ticket_start_button_medium;
			mResDrawableTicketRestartButton = LauncherDrawable.ticket_restart_button_medium;
			mResDrawableTicketUpdateButton = LauncherDrawable.ticket_update_button_medium;
			mResDrawableTicketBg = LauncherDrawable.ticket_bg_medium;
		}
	}

	/**
	 * フッターポジション更新.
	 */
	public void changeFooterImgHighlight(String callbackUrl) {
		// Needs prepareFooter to have built the item and button lists. The URL must equal an
		// item's URL exactly; the item's position is 1-based, so position 3 highlights list index
		// 2, button 03.
		LogUtil.debug("changeFooterImgHighlight() url:" + callbackUrl);
		FooterResItem item = null;
		boolean isFound = false;

		if (callbackUrl != null && callbackUrl.length() != 0) {
			Iterator<FooterResItem> is = mFooterResItemList.iterator();
			while (is.hasNext()) {
				item = is.next();
				if (callbackUrl.equals(item.getUrl())) {
					isFound = true;
					break;
				}
			}

			if (isFound) {
				int idx = item.getPosition();
				FooterButton fb = mFooterButtonList.get(idx - 1);
				fb.changeImgHighlight();
				if (mLastSelectedFooterButton != null && mLastSelectedFooterButton != fb) {
					mLastSelectedFooterButton.changeImgReleased();
				}
				mLastSelectedFooterButton = fb;
				return;
			}
		}

		// どのフッターと合わない、最終フッターが点灯状態をリセット.
		if (mLastSelectedFooterButton != null) {
			mLastSelectedFooterButton.changeImgReleased();
		}
	}

	/**
	 * 全フッターボタンを通常表示に戻す.
	 */
	public void changeFooterImgReleasedAll() {
		// Button 05 is skipped because its image follows the menu state; mLastSelectedFooterButton
		// is left unchanged.
		LogUtil.debug("changeFooterImgReleasedAll()");
		Iterator<FooterButton> it = mFooterButtonList.iterator();
		while (it.hasNext()) {
			FooterButton fb = it.next();
			if (fb.getId() != FOOTER_BUTTON05_RES_ID) { // フッターボタン05は除く.
				fb.changeImgReleased();
			}
		}
	}

	/**
	 * フッターを表示するかを確認する.
	 */
	public void checkFooterVisibleUrlPatterns(String url) {
		// A null or empty URL leaves the footer as it is. Otherwise the first pattern that
		// prefixes the URL opens the footer and stops the loop, and if none matches the footer
		// closes; both requests go through the queue.
		LogUtil.debug("checkFooterVisibleUrlPatterns() url:" + url);
		if (url == null || url.length() == 0) {
			return;
		}

		Iterator<String> it = mFooterVisibleUrlPatterns.iterator();
		boolean allCheckFailure = true;
		while (it.hasNext()) {
			if (url.startsWith(it.next())) {
				this.footerOpen();
				allCheckFailure = false;
				break;
			}
		}

		if (allCheckFailure) {
			this.footerClose();
		}
	}

	/* (非 Javadoc)
	 * @see android.view.ViewGroup#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key up with the menu open closes the menu and is consumed. The matching key
		// down still goes to super.
		if (KeyEvent.ACTION_UP == event.getAction()) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (mFooterMenuLayout.isShown()) { // メニュウを開く状態.
					footerMenuClose();
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * フッターを隠す.
	 */
	public void footerClose() {
		// Requests are ignored until both the footer and its close animation exist, that is, until
		// prepareFooter has run.
		if (null != mFooter) { // まだ読み込まれない場合はnullになった可能性がある.
			if (null != mAnimFooterClose) {
				LogUtil.debug("footerClose()");
				footerOffer(FooterAction.close);
			}
		}
	}

	/**
	 * フッタメニューを閉じる.
	 */
	public void footerMenuClose() {
		// Unlike the footer, the menu is not queued: the animation starts directly, and isShown
		// decides whether closing applies.
		if (mFooterMenuLayout != null) {
			if (mFooterMenuLayout.isShown()) { // メニュウを開く状態.
				if (null != mAnimFooterMenuClose) { // まだ読み込まれない場合はnullになった可能性がある.
					LogUtil.debug("footerMenuClose()");
					mFooterMenuLayout.startAnimation(mAnimFooterMenuClose);
				}
			}
		}
	}

	/**
	 * フッタメニューを開く.
	 */
	public void footerMenuOpen() {
		if (mFooterMenuLayout != null) {
			if (!mFooterMenuLayout.isShown()) { // メニュウを閉じる状態.
				if (null != mAnimFooterMenuOpen) { // まだ読み込まれない場合はnullになった可能性がある.
					LogUtil.debug("footerMenuOpen()");
					mFooterMenuLayout.startAnimation(mAnimFooterMenuOpen);
				}
			}
		}
	}

	/**
	 * フッターを開く.
	 */
	public void footerOpen() {
		if (null != mFooter) { // まだ読み込まれない場合はnullになった可能性がある.
			if (null != mAnimFooterOpen) {
				LogUtil.debug("footerOpen()");
				footerOffer(FooterAction.open);
			}
		}
	}

	/**
	 * 初期化.
	 */
	public void init(Activity activity, SNSViewListener listener, ProgressBar pb, WebView webview) {
		// Runs once; later calls are ignored. Setting mIsFirst makes the next window focus change
		// measure the footer sizes.
		LogUtil.debug("init() mIsInitialized:" + mIsInitialized);

		if (!mIsInitialized) {
			mIsInitialized = true;

			// 初期化処理.
			mActivity = activity;
			mEventListener = listener;
			mIsFirst = true;

			// Order matters: resource ids are chosen first, then the footer container and menu are
			// inflated with them, then the ticket bar is set up.
			setResourceByResolution();

			inflateLayout();
			prepareTicketBar();

			// Patterns start with the two defaults; the resource callback later appends the
			// nonempty patterns from FooterResManager without removing duplicates.
			mFooterVisibleUrlPatterns = new ArrayList<String>(); // デフォルト値.
			int length = FOOTER_VISIBLE_URL_DEFAULT.length;
			for (int i = 0; i < length; i++) {
				mFooterVisibleUrlPatterns.add(FOOTER_VISIBLE_URL_DEFAULT[i]);
				LogUtil.debug("init() mFooterVisibleUrlPatterns.add() url:"
						+ FOOTER_VISIBLE_URL_DEFAULT[i]);
			}

			// The web view is inserted at index 0 of the container, beneath its other children,
			// and fills it.
			RelativeLayout rl = (RelativeLayout) mActivity.findViewById(LauncherId.webview_container);
			// Webviewをレイアウトに出現させる.
			rl.addView(webview, 0, new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT));

			mTicketTitle = this.findViewById(LauncherId.ticket_title);
			// The title opens or closes the ticket panel only until the ticket has started.
			mTicketTitle.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View view) {
					if (!isTicketStarted) {
						switchView();
					}
				}
			});

			mTicketTitle.requestFocus();

			// フッターのビットマップ準備完成のコールバックを作成する.
			PageLoadListener listenerFooterResReady = new PageLoadListener() {
				// Nothing happens once the activity is finishing; otherwise the setup is posted to
				// mUIHandler and runs there in order: extra patterns, footer, menu, then the first
				// footer open.
				public final void onResourcesReady() {
					if (!mActivity.isFinishing()) {
						(new Thread(new Runnable() {
							public final void run() {
								mUIHandler.post(new Runnable() {
									public final void run() {
										ArrayList<String> patterns = FooterResManager
												.getInstance(mActivity.getApplicationContext())
												.getFooterVisibleUrlPatterns();
										if (patterns != null && patterns.size() != 0) {
											for (String s : patterns) {
												if (s != null && s.length() != 0) {
													mFooterVisibleUrlPatterns.add(s);
												}
											}
										}
										prepareFooter();
										prepareFooterMenu();
										footerOpen(); // 起動時はデフォルトで開く.
									}
								});
							}
						})).start();
					}
				}
			};

			// フッターのリソースリスナを登録する.
			FooterResManager.getInstance(mActivity.getApplicationContext())
					.addListener(listenerFooterResReady);
		}
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// All three clickable views are disabled first and re-enabled 500 ms later through
		// mUIHandler, so a second tap inside that window is not delivered.
		clickableViewsSetEnabled(false);

		if (v == mTicketStartButton) {
			LogUtil.debug("onClick() mTicketStartButton");
			mEventListener.onTicketStartClick();
		} else if (v == mUpdateButton) {
			LogUtil.debug("onClick() mUpdateButton");
			mEventListener.onUpdateClick();
		} else if (v == mFooterMenuDimBg) {
			LogUtil.debug("onClick() mFooterMenuDimBg");
			this.footerMenuClose();
		}

		(new Thread(new Runnable() {
			public final void run() {
				mUIHandler.postDelayed(new Runnable() {
					public final void run() {
						clickableViewsSetEnabled(true);
					}
				}, 500);
			}
		})).start();

	}

	/**
	 * 最初のフォーカス取得時にフッターのサイズを取得する.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		LogUtil.debug("onWindowFocusChanged() hasWindowFocus:" + hasWindowFocus);
		// Only the first focus change after init measures sizes, whether focus was gained or lost.
		if (mIsFirst) {
			mIsFirst = false;
			getFooterViewSize();
		}
	}

	/**
	 * チケットViewの表示/非表示切り替え.
	 */
	public void switchView() {
		LogUtil.debug("switchView()");
		// isShown also depends on the view's ancestors, so a hidden parent makes this slide in.
		if (this.isShown()) { // チケット開く状態.
			viewSlideOut();
		} else {
			viewSlideIn();
		}
	}

	/**
	 * チケットViewの表示.
	 */
	public void viewSlideIn() {
		if (null != mAnimViewSlideIn) { // まだ読み込まれない場合はnullになった可能性がある.
			LogUtil.debug("viewSlideIn()");

			// The view is made visible before the animation so the slide is drawn; this overload
			// leaves mWillLoadUrl as it was, which is null before any slide has ended and an empty
			// string afterwards.
			this.setVisibility(View.VISIBLE);
			this.startAnimation(mAnimViewSlideIn);
		}
	}

	/**
	 * チケットViewの表示.
	 */
	public void viewSlideIn(String url) {
		if (null != mAnimViewSlideIn) { // まだ読み込まれない場合はnullになった可能性がある.
			LogUtil.debug("viewSlideIn() url:" + url);
			mWillLoadUrl = url;
			this.setVisibility(View.VISIBLE);
			this.startAnimation(mAnimViewSlideIn);
		}
	}

	/**
	 * チケットViewの非表示.
	 */
	public void viewSlideOut() {
		if (null != mAnimViewSlideOut) { // まだ読み込まれない場合はnullになった可能性がある.
			LogUtil.debug("viewSlideOut()");
			// The view stays visible while sliding out and is hidden by the end handler.
			this.startAnimation(mAnimViewSlideOut);
		}
	}

	/**
	 * チケットViewの非表示.
	 */
	public void viewSlideOut(String url) {
		if (null != mAnimViewSlideOut) { // まだ読み込まれない場合はnullになった可能性がある.
			LogUtil.debug("viewSlideOut() url:" + url);
			mWillLoadUrl = url;
			this.startAnimation(mAnimViewSlideOut);
		}
	}
}
