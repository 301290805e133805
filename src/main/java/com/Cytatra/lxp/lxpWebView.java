/*
 * Shows a WebView inside a non-focusable PopupWindow placed over the native view. Positions and
 * sizes are given in a caller's virtual screen and scaled to the view's real pixels. Setup builds
 * everything in a posted UI-thread task but sets enabled at once. Show, Close, SetURL, GoBack and
 * GoForward each post a task and return straight away, while showing, canGoBack and canGoForward
 * are kept for polling. Links using http or https open in an external browser; for any other
 * scheme the page is not loaded, its query string is queued, and PopQuery drains the queue.
 * Release dismisses the popup, destroys the WebView and resets the object's state.
 */
package com.Cytatra.lxp;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.net.URI;
import java.util.ArrayList;

public class lxpWebView {
	// Query型
	public final int QUERY_TYPE_UNKNOWN = -1;
	public final int QUERY_TYPE_URL_LOADING = 0;

	// Query情報
	public class Query {
		public int type = QUERY_TYPE_UNKNOWN;
		public String data = null;

		public Query(int type, String data) {
			this.type = type;
			this.data = data;
		}
	}

	// 初期化パラメータ
	public class InitParam {
		/**
		 * Coordinates are in a virtual screen of screen_width by screen_height; Setup scales each
		 * one to the native view's pixel size.
		 */
		public boolean is_use_close_bottom = false;
		/**
		 * Label of the close button that appears when is_use_close_bottom is true.
		 */
		public String close_bottom_text = null;
		public int screen_width = 0;
		public int screen_height = 0;
		public int window_x = 0;
		public int window_y = 0;
		public int window_width = 0;
		public int window_height = 0;
		public int close_button_x = 0;
		public int close_button_y = 0;
		public int close_button_width = 0;
		public int close_button_height = 0;
	}

	// URL Handler
	private class UrlHandlerClient extends WebViewClient {
		private lxpWebView owner = null;

		public UrlHandlerClient(lxpWebView owner) {
			this.owner = owner;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Refreshed after each page load, so CanGoBack and CanGoForward report history as of
			// the last finished load.
			this.owner.canGoBack = view.canGoBackOrForward(-1);
			this.owner.canGoForward = view.canGoBackOrForward(1);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean retval = false;
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();			
			// http and https links open in the external browser; any other scheme is not loaded and
			// its query string is queued for PopQuery.
			if (scheme.equals("http") || scheme.equals("https")) {
				// 外部ブラウザ起動
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				owner.activity.startActivity(intent);
				retval = true;
			} else {
				// Query取得
				try {
					String query = new URI(url).getQuery();
					synchronized(owner){
						owner.queries.add(new Query(QUERY_TYPE_URL_LOADING,query));
					}
				} catch (Exception e) {
					lxpHelper.LogError(e);
				}
				// Returning true stops the WebView from loading the URL itself.
				retval = true;
			}
			return retval;
		}
	}

	/**
	 * Set true by Setup right after posting, before any view exists, so IsSetupCompleteWebView
	 * checks for the WebView separately.
	 */
	private boolean enabled = false;
	/**
	 * Tracks the requested state: Show and Close set it at once on the caller's side, and Show's
	 * task sets it back to false if the WebView does not exist yet.
	 */
	private boolean showing = false;
	private boolean canGoBack = false;
	private boolean canGoForward = false;
	private WebView webView = null;
	private lxpNativeActivity activity = null;
	/**
	 * FIFO queue of queries, guarded by the object's lock.
	 */
	private ArrayList<Query> queries = new ArrayList<Query>();
	private PopupWindow popup = null;
	private RelativeLayout container = null;
	/**
	 * Popup position in real pixels, computed in Setup and used by Show.
	 */
	private int offsetX = 0;
	private int offsetY = 0;

	private int scaleValue(float scale, int src) {
		// The result is truncated, not rounded: a scale of 1.5 and a source of 101 give 151.5,
		// stored as 151.
		return (int) (src * scale);
	}

	public boolean CanGoBack() {
		if (!IsEnable())
			return false;
		return canGoBack;
	}

	public boolean CanGoForward() {
		if (!IsEnable())
			return false;
		return canGoForward;
	}

	/* UIを閉じる */
	public boolean Close() {
		if (!IsEnable())
			return false;
		lxpHelper.RunUIThreadAsync(activity, new lxpHelper.IntrTask(this, null, new lxpHelper.IntrRun() {
			@Override
			public void run(Object target, Object param) {
				lxpWebView self = (lxpWebView) target;
				if (self.IsSetupCompleteWebView() && self.popup != null) {
					if (self.popup.isShowing())
						self.popup.dismiss();
				}
			}
		}));
		// Cleared before the popup is actually dismissed on the UI thread.
		showing = false;
		return true;
	}

	/* 戻る */
	public boolean GoBack() {
		if (!IsEnable())
			return false;
		lxpHelper.RunUIThreadAsync(activity, new lxpHelper.IntrTask(this, null, new lxpHelper.IntrRun() {
			@Override
			public void run(Object target, Object param) {
				lxpWebView self = (lxpWebView) target;
				// Checked inside the task, because history may have changed between the call and
				// the task running.
				if (self.webView.canGoBackOrForward(-1))
					self.webView.goBackOrForward(-1);
			}
		}));
		return true;
	}

	/* 先へ進む */
	public boolean GoForward() {
		if (!IsEnable())
			return false;
		lxpHelper.RunUIThreadAsync(activity, new lxpHelper.IntrTask(this, null, new lxpHelper.IntrRun() {
			@Override
			public void run(Object target, Object param) {
				lxpWebView self = (lxpWebView) target;
				if (self.webView.canGoBackOrForward(1))
					self.webView.goBackOrForward(1);
			}
		}));
		return true;
	}

	/* システム側で設定済み */
	public boolean IsEnable() {
		return enabled;
	}

	/* WebViewが生成されているか */
	public boolean IsSetupCompleteWebView() {
		return webView != null;
	}

	/* UIが表示中か */
	public boolean IsShowing() {
		if (!IsEnable())
			return false;
		return showing;
	}

	/* Queryを取得 */
	public Query PopQuery() {
		if (!IsEnable())
			return null;
		Query retval = null;	
		synchronized(this) {
			// Oldest query first; returns null when the queue is empty.
			if (!queries.isEmpty())
				retval = queries.remove(0);
		}
		return retval;
	}

	/* WebViewを解放 */
	public void Release() {
		if (IsEnable()) {
			lxpHelper.RunUIThreadSync(activity, new lxpHelper.IntrTask(this, null, new lxpHelper.IntrRun() {
				@Override
				public void run(Object target, Object param) {
					lxpWebView self = (lxpWebView) target;
					// The popup is dismissed before the WebView it contains is destroyed.
					if (self.popup != null) {
						self.popup.dismiss();
						self.popup = null;
					}
					if (self.webView != null) {
						self.webView.destroy();
						self.webView = null;
					}
				}
			}));
			// Caller-side state is reset after the UI-thread task has been handed off.
			queries.clear();
			showing = false;
			activity = null;
			enabled = false;
		}
	}

	/* URLを設定 */
	public boolean SetURL(String url) {
		if (!IsEnable())
			return false;
		lxpHelper.RunUIThreadAsync(activity, new lxpHelper.IntrTask(this, url, new lxpHelper.IntrRun() {
			@Override
			public void run(Object target, Object param) {
				lxpWebView self = (lxpWebView) target;
				String _url = (String) param;
				self.webView.loadUrl(_url);
			}
		}));
		return true;
	}

	/* 初期化 */
	public boolean Setup(lxpNativeActivity _activity, final InitParam param) {
		// Only the activity is checked for null; param is read inside the UI-thread task.
		if (_activity == null)
			return false;
		activity = _activity;
		lxpHelper.RunUIThreadAsync(activity, new lxpHelper.IntrTask(this, param, new lxpHelper.IntrRun() {
			@Override
			public void run(Object target, Object obj) {
				final lxpWebView self = (lxpWebView) target;
				final InitParam param = (InitParam) obj;

				// UI可視設定を取得
				final int uiVisibility = self.activity.getWindow().getDecorView().getSystemUiVisibility();

				// WebViewクライアント
				WebView web = new WebView(self.activity);
				web.setFocusable(true);
				web.setFocusableInTouchMode(true);
				web.requestFocus();
				web.setWebChromeClient(new WebChromeClient());
				web.setWebViewClient(new UrlHandlerClient(self));
				web.setInitialScale(1);

				// OnKey
				web.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							switch (keyCode) {
							case KeyEvent.KEYCODE_BACK:
								if (self.webView.canGoBack()) {
									self.webView.goBack();
									return true;
								}
								break;
							}
						}
						return false;
					}
				});

				// ステータスバーを隠す
				web.setSystemUiVisibility(uiVisibility);
				web.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						// 画面を再更新
						if (self.webView != null)
							self.webView.setSystemUiVisibility(uiVisibility);
					}
				});

				// WebViewに設定
				self.webView = web;

				// 設定取得
				WebSettings settings = web.getSettings();

				// 可否を設定する
				settings.setJavaScriptEnabled(true);
				settings.setBuiltInZoomControls(true);
				// Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
				settings.setDisplayZoomControls(false);
				settings.setSupportZoom(true);
				settings.setLoadWithOverviewMode(true);
				settings.setUseWideViewPort(true);
				settings.setJavaScriptCanOpenWindowsAutomatically(true);
				settings.setSaveFormData(false);

				// スケール値を計算
				int screen_width = self.activity.GetNativeView().getWidth();
				int screen_height = self.activity.GetNativeView().getHeight();
				// For example, a native view 1080 pixels wide with a screen_width of 720 gives a
				// scale of 1.5, so a window_x of 100 becomes an offset of 150.
				float scale_x = (screen_width * 1.0f) / param.screen_width;
				float scale_y = (screen_height * 1.0f) / param.screen_height;

				// 変換
				self.offsetX = self.scaleValue(scale_x, param.window_x);
				self.offsetY = self.scaleValue(scale_y, param.window_y);

				int window_width = self.scaleValue(scale_x, param.window_width);
				int window_height = self.scaleValue(scale_y, param.window_height);

				int close_button_left = self.scaleValue(scale_x, param.close_button_x);
				int close_button_right = self.scaleValue(scale_x, param.close_button_x + param.close_button_width);
				int close_button_top = self.scaleValue(scale_y, param.close_button_y);
				int close_button_bottom = self.scaleValue(scale_y, param.close_button_y + param.close_button_height);

				// 配置
				RelativeLayout layout = new RelativeLayout(self.activity);
				self.container = layout;
				// The WebView fills the whole popup; the optional button is layered on top of it.
				layout.addView(web, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

				// Full-width button pinned to the bottom of the popup; a click calls Close.
				if (param.is_use_close_bottom) {
					Button bottom = new Button(self.activity);
					bottom.setText(param.close_bottom_text);
					bottom.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							self.Close();
						}
					});
					RelativeLayout.LayoutParams bottom_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					bottom_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
					bottom_param.setMargins(0, 0, 0, 0);
					layout.addView(bottom, bottom_param);
				}

				// popupエリアの調整
				PopupWindow popup = new PopupWindow(self.activity);
				popup.setContentView(layout);
				popup.setWidth(window_width);
				popup.setHeight(window_height);
				// Turning clipping off lets the popup extend past the screen edges at the scaled
				// offsets.
				popup.setClippingEnabled(false);
				popup.setOutsideTouchable(false);
				popup.setTouchable(true);
				// The popup is not focusable, so the activity window keeps focus while it is
				// shown.
				popup.setFocusable(false);

				popup.update();
				self.popup = popup;
			}
		}));
		enabled = true;
		return true;
	}

	/* WebViewを表示 */
	public boolean Show() {
		if (!IsEnable())
			return false;
		lxpHelper.RunUIThreadAsync(activity, new lxpHelper.IntrTask(this, null, new lxpHelper.IntrRun() {
			@Override
			public void run(Object target, Object param) {
				lxpWebView self = (lxpWebView) target;
				// If Show runs before Setup's task has created the WebView, showing is put back to
				// false and nothing is shown.
				if (!self.IsSetupCompleteWebView()) {
					self.showing = false;
					return;
				}

				if (self.popup != null) {
					if (!self.popup.isShowing()) {
						// Placed relative to the content root's top-left corner; with NO_GRAVITY
						// the offsets are absolute pixels.
						self.popup.showAtLocation(self.activity.<View>findViewById(android.R.id.content), Gravity.NO_GRAVITY, offsetX, offsetY);
						self.popup.update();
					}
				}
			}
		}));
		// Set before the task runs; the task may reset it to false if setup has not finished.
		showing = true;
		return true;
	}
}
