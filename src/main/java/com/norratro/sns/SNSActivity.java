/*
 * Sets up the data folder, cookie sync and analytics context, builds a WebView, hands it to the
 * SNSView from the layout, then loads the first store page. Each finished page updates the
 * footer's visibility and highlight, reports a page view and stores cookies. SNSView's callbacks
 * come back here and mostly load a URL through loadUrl. Analytics is locked while the activity is
 * resumed and unlocked when it pauses.
 */
package com.norratro.sns;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratro.config.UrlConfig;
import com.norratro.core.Paths;
import com.norratro.utils.android.LogUtil;
import com.norratro.utils.service.AnalyticsService;
import com.norratro.utils.service.CookieSessionHelper;
import com.norratro.vividruntime.game_ticket_133.R;

/**
 * The activity that Android launches: a WebView under the ticket screen (SNSView), which it
 * listens to.
 */
public class SNSActivity extends Activity implements SNSViewListener {

	/** チケット画面. */
	private SNSView mSNSView;

	/** ストアのページを表示するWebView. */
	private WebView mWebView;

	//**********************************************
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before anything reads Paths.dataDir; the trailing slash lets callers append
		// file names directly.
		Paths.dataDir = getFilesDir().getAbsolutePath() + "/";
		CookieSessionHelper.initCookieSync(this);
		AnalyticsService.setContext2(this);
		setContentView(R.layout.sns_main);

		mWebView = new WebView(this);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// mSNSView is assigned only after this client is set, but a page can only finish
				// after the loadUrl at the end of onCreate, by which time it is set.
				mSNSView.checkFooterVisibleUrlPatterns(url);
				mSNSView.changeFooterImgHighlight(url);
				AnalyticsService.trackPageView2(url);
				CookieSessionHelper.setCookieFromShared(SNSActivity.this, url);
			}
		});
		mSNSView = (SNSView) findViewById(R.id.sns_view);
		// The activity is passed twice: once as the context and once as the SNSViewListener whose
		// callbacks follow.
		mSNSView.init(this, this, null, mWebView);
		// URL index 1 from the settings is the start page. It is loaded directly rather than
		// through loadUrl, so no session key restore runs first.
		mWebView.loadUrl(UrlConfig.getInstance().getUrl(1));
	}

	//**********************************************
	@Override
	protected void onResume()
	{
		super.onResume();
		// The root tag comes last, so that the trackers are running when the user's stats load.
		AnalyticsService.lock2("SNSActivity");
		AnalyticsService.setRootTag2(getPackageName());
	}

	//**********************************************
	@Override
	protected void onPause()
	{
		// Unlocks before super.onPause, the reverse of onResume, which locks after super.onResume.
		AnalyticsService.unlock2("SNSActivity");
		super.onPause();
	}

	//**********************************************
	/**
	 * Loads the URL with its session key restored. A null or empty URL loads nothing.
	 */
	private void loadUrl(String url)
	{
		if (url == null || url.length() == 0) {
			return;
		}
		// Runs before the load so the restore happens ahead of the request.
		CookieSessionHelper.getKey(this, url, true, true);
		mWebView.loadUrl(url);
	}

	//**********************************************
	@Override
	public void onFooterButtonClick(String url)
	{
		// The menu button passes null, which loadUrl ignores.
		loadUrl(url);
	}

	//**********************************************
	@Override
	public void onFooterMenuButtonClick(String url)
	{
		loadUrl(url);
	}

	//**********************************************
	@Override
	public void onTicketStartClick()
	{
		// Hides the ticket view first, then reports the game launch.
		mSNSView.viewSlideOut();
		AnalyticsService.launchGame2();
	}

	//**********************************************
	@Override
	public void onUpdateClick()
	{
		LogUtil.info("onUpdateClick()");
	}

	//**********************************************
	@Override
	public void onViewSlideInStart(String url)
	{
		loadUrl(url);
	}

	//**********************************************
	@Override
	public void onViewSlideInEnd()
	{
	}

	//**********************************************
	@Override
	public void onViewSlideOutStart(String url)
	{
		loadUrl(url);
	}

	//**********************************************
	@Override
	public void onViewSlideOutEnd()
	{
	}
}
