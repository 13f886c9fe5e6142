/*
 * Builds every footer image, URL and pattern once, off the UI thread, then notifies waiting
 * PageLoadListeners. getInstance creates the single manager and starts a thread that runs load.
 * load parses footer.json, decodes each named image from the assets, fills the fields, sets
 * mIsReady, then calls and clears the queued listeners. addListener either queues a listener or
 * calls it at once, deciding under the instance lock. The getters only hold complete data after
 * onResourcesReady; before that, fields may be null and lists may still be filling.
 */
package com.norratro.sns;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.norratro.config.ServerConfig;
import com.norratro.utils.android.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The footer's resources, one set for the app. They are read on a background thread from the
 * definition file in the assets (footer/footer.json), with its images beside it. The URLs in the
 * file are relative to the store's server URL (ServerConfig.getServerUrl(2)).
 */
public class FooterResManager {

	/** 定義ファイルと画像のフォルダ(assets). */
	private static final String DATA_DIR = "footer/";

	/** 唯一のインスタンス. */
	private static FooterResManager sInstance;

	/** アプリケーションのコンテキスト. */
	private final Context mContext;

	/** 準備完了を待つリスナ. */
	private final ArrayList<PageLoadListener> mListeners = new ArrayList<PageLoadListener>();

	/** 準備完了フラグ. */
	private boolean mIsReady;

	/** フッターボタン01から順の項目. */
	private final ArrayList<FooterResItem> mFooterItems = new ArrayList<FooterResItem>();

	/** メニューボタン(05)の画像. */
	private FooterTicketRes mMenuButtonRes;

	/** フッターの背景. */
	private Drawable mFooterBackground;

	/** フッタメニューの背景. */
	private Drawable mMenuBackground;

	/** フッタメニューの画像. */
	private Drawable mMenuImage;

	/** フッタメニューの項目. */
	private final ArrayList<FooterMenuItem> mMenuItems = new ArrayList<FooterMenuItem>();

	/** フッターを表示するURLの前方一致パターン(追加分). */
	private final ArrayList<String> mFooterVisibleUrlPatterns = new ArrayList<String>();

	/**
	 * コンストラクタ.
	 */
	private FooterResManager(Context context) {
		mContext = context;
	}

	/**
	 * The app's manager. The first call starts loading the resources.
	 */
	public static synchronized FooterResManager getInstance(Context context) {
		if (sInstance == null) {
			// The first caller's context is kept for the manager's lifetime; later calls ignore
			// their context argument.
			sInstance = new FooterResManager(context);
			new Thread(new Runnable() {
				public void run() {
					// Runs on the new thread without the class lock, so getInstance returns while
					// loading goes on. sInstance is assigned before the thread starts, so it is
					// already set here.
					sInstance.load();
				}
			}).start();
		}
		return sInstance;
	}

	/**
	 * Reads the definition file and its images, then tells the waiting listeners.
	 */
	private void load() {
		try {
			JSONObject json = new JSONObject(readAsset("footer.json"));
			// Every URL and pattern below is this base plus a relative string from the file. If
			// "server.2" is missing, the base is null, and string concatenation then starts each
			// URL with the text "null".
			String base = ServerConfig.getInstance().getServerUrl(2);

			JSONArray items = json.getJSONArray("footerItems");
			for (int i = 0; i < items.length(); i++) {
				JSONObject o = items.getJSONObject(i);
				// Positions follow array order: the entry at index 0 becomes position 1, and the
				// entry at index 4 becomes position 5.
				mFooterItems.add(new FooterResItem(base + o.getString("url"), i + 1, image(o, "released"),
						image(o, "pressed"), image(o, "highlight")));
			}

			JSONObject o = json.getJSONObject("menuButton");
			// The menu button needs four image keys in the file, openedPressed included, where a
			// footer item needs three.
			mMenuButtonRes = new FooterTicketRes(image(o, "released"), image(o, "pressed"), image(o, "highlight"),
					image(o, "openedPressed"));
			mFooterBackground = image(json, "footerBackground");
			mMenuBackground = image(json, "menuBackground");
			mMenuImage = image(json, "menuImage");

			items = json.getJSONArray("menuItems");
			for (int i = 0; i < items.length(); i++) {
				o = items.getJSONObject(i);
				mMenuItems.add(new FooterMenuItem(base + o.getString("url"), image(o, "released"), image(o, "pressed")));
			}

			items = json.getJSONArray("footerVisibleUrlPatterns");
			for (int i = 0; i < items.length(); i++) {
				// Each pattern is stored as base plus its text, so it can be matched as a prefix
				// of full page URLs.
				mFooterVisibleUrlPatterns.add(base + items.getString(i));
			}
		} catch (Exception e) {
			// A missing key, bad JSON or unreadable image ends loading here. mIsReady stays false,
			// some fields may already be filled, queued listeners are not called, and later
			// addListener calls keep queuing.
			LogUtil.error("load() e:" + e.toString());
			return;
		}

		// Setting the flag under the lock pairs with addListener's check: a listener either saw
		// false and was queued before this point, or sees true and is called directly.
		synchronized (this) {
			mIsReady = true;
		}
		for (PageLoadListener listener : mListeners) {
			// Listeners run here on the loading thread, not the UI thread.
			listener.onResourcesReady();
		}
		mListeners.clear();
	}

	/**
	 * The text of a file in the data folder.
	 */
	private String readAsset(String name) throws Exception {
		InputStream is = mContext.getAssets().open(DATA_DIR + name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies the file in 4096-byte chunks until read returns -1 at end of stream. The whole
		// file is held in memory before it is decoded as UTF-8.
		for (int n; (n = is.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		is.close();
		return out.toString("UTF-8");
	}

	/**
	 * The image in the data folder that the key names.
	 */
	private Drawable image(JSONObject o, String key) throws Exception {
		InputStream is = mContext.getAssets().open(DATA_DIR + o.getString(key));
		// The key's value is a file name under footer/ in the assets; for example, a "released"
		// value of "a.png" opens footer/a.png.
		Drawable d = new BitmapDrawable(mContext.getResources(), is);
		is.close();
		return d;
	}

	/**
	 * Calls the listener once the resources are ready: at once when they are.
	 */
	public void addListener(PageLoadListener listener) {
		synchronized (this) {
			if (!mIsReady) {
				mListeners.add(listener);
				return;
			}
		}
		// Called outside the lock and on the caller's thread, so a listener added after loading
		// runs synchronously inside addListener.
		listener.onResourcesReady();
	}

	/**
	 * The footer items, item n at position n, as a new list for the caller to reorder.
	 */
	public ArrayList<FooterResItem> getFooterItems() {
		// Returns a copy, so the caller can reorder it without changing the manager's list; the
		// items themselves are shared.
		return new ArrayList<FooterResItem>(mFooterItems);
	}

	/**
	 * The images of the menu button (05).
	 */
	public FooterTicketRes getMenuButtonRes() {
		return mMenuButtonRes;
	}

	/**
	 * フッターの背景を取得する.
	 */
	public Drawable getFooterBackground() {
		return mFooterBackground;
	}

	/**
	 * フッタメニューの背景を取得する.
	 */
	public Drawable getMenuBackground() {
		return mMenuBackground;
	}

	/**
	 * フッタメニューの画像を取得する.
	 */
	public Drawable getMenuImage() {
		return mMenuImage;
	}

	/**
	 * フッタメニューの項目を取得する.
	 */
	public ArrayList<FooterMenuItem> getMenuItems() {
		// Unlike getFooterItems, this returns the manager's own list, so a caller that changes it
		// changes what every later caller sees.
		return mMenuItems;
	}

	/**
	 * The URL patterns that show the footer, besides SNSView's defaults.
	 */
	public ArrayList<String> getFooterVisibleUrlPatterns() {
		return mFooterVisibleUrlPatterns;
	}
}
