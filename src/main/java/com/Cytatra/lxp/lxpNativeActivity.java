/*
 * Adds full-screen and immersive system UI handling to a native activity, plus a keyed registry of
 * lifecycle listeners. Each listener registered with RegistEvent runs under the activity's lock
 * before the superclass handles onStart, onRestart, onResume, onPause, onStop, onDestroy or
 * onActivityResult. The uiFlags bitmask is applied by UpdateUI, which runs on create, on resume,
 * on focus gain and on every system UI visibility change. GetContentView and GetNativeView return
 * null until onCreate has run.
 */
package com.Cytatra.lxp;

import android.app.NativeActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Hashtable;

/**
 * 【ネイティブC言語側での拡張Androidアプリケーション開発時に使用するActivityクラス】
 * 
 * 　・NativeActivityを、機能追加するためオーバーライドしています。
 * 　・Androidのステータスバーを隠すなどの機能が追加されてます。
 */
public class lxpNativeActivity extends NativeActivity {
	/**
	 * フルスクリーン
	 */
	protected static final int UI_FLAG_FULL_SCREEN = 1 << 0;
	/**
	 * コントロールバー非表示
	 */
	protected static final int UI_FLAG_HIDE_CTRL_BAR = 1 << 1;

	/**
	 * 
	 * Logcatにログを吐く
	 * 
	 * @param message
	 */
	protected static void Log(String message) {
		lxpHelper.Log(message);
	}

	/**
	 * 
	 * Logcatにログを吐く(Error)
	 * 
	 * @param message
	 */
	protected static void LogError(String message) {
		lxpHelper.LogError(message);
	}

	/**
	 * Bitmask of UI_FLAG_* bits. It starts with only full screen set, so the navigation bar stays
	 * visible until SetHideCtrlBar(true) or SetUIFlag adds UI_FLAG_HIDE_CTRL_BAR. A change takes
	 * effect only at the next UpdateUI call.
	 */
	private int uiFlags = UI_FLAG_FULL_SCREEN;
	/**
	 * Listeners keyed by a caller-chosen object. Hashtable iteration order is unspecified, so
	 * listeners for the same event run in no guaranteed order.
	 */
	private Hashtable<Object, lxpEventData> events = new Hashtable<Object, lxpEventData>();
	/**
	 * One-shot switch: false skips super.onActivityResult for the next result only, and
	 * onActivityResult sets it back to true afterwards.
	 */
	private boolean callSuperResult = true;
	/**
	 * Both views are assigned in onCreate and stay null before it.
	 */
	private ViewGroup contentView = null;
	private View nativeView = null;

	/**
	 * 
	 * 
	 * コントロールバーを非表示にするかチェック
	 * 
	 * 
	 */
	protected boolean CheckHideCtrlBar() {
		return ((uiFlags & UI_FLAG_HIDE_CTRL_BAR) != 0);
	}

	/**
	 * 
	 * 
	 * ContentViewの取得
	 * 
	 * 
	 */
	public ViewGroup GetContentView() {
		return contentView;
	}

	/**
	 * 
	 * 
	 * NativeContentViewの取得
	 * 
	 * 
	 */
	public View GetNativeView() {
		return nativeView;
	}

	/**
	 * 
	 * UIフラグを取得
	 * 
	 */
	protected int GetUIFlag() {
		return uiFlags;
	}

	/**
	 * 
	 * 
	 * イベント登録
	 * 
	 */
	public void RegistEvent(Object key, lxpEventData val) {
		synchronized (this) {
			// The first registration for a key wins: a second RegistEvent with the same key is
			// ignored rather than replacing the listener, so call RemoveEvent first to swap one.
			if (!events.containsKey(key))
				events.put(key, val);
		}
	}

	/**
	 * 
	 * 
	 * イベント削除
	 * 
	 */
	public void RemoveEvent(Object key) {
		synchronized (this) {
			if (events.containsKey(key))
				events.remove(key);
		}
	}

	/**
	 * 
	 * ネイティブの返り値処理を次回分キャンセルする。
	 * 
	 */
	public void ReserveCancelCallParentActivityResult() {
		// Not synchronized; it is read and reset by the next onActivityResult.
		callSuperResult = false;
	}

	/**
	 * 
	 * 
	 * コントロールバーを非表示にするかのセット （Android4.4以降有効）
	 * 
	 * 
	 */
	@Deprecated
	protected void SetHideCtrlBar(boolean isHide) {
		if (isHide) {
			// For example, uiFlags 1 (full screen only) becomes 3, and clearing it turns 3 back
			// into 1.
			uiFlags |= UI_FLAG_HIDE_CTRL_BAR;
		} else {
			uiFlags &= ~UI_FLAG_HIDE_CTRL_BAR;
		}
	}

	/**
	 * 
	 * スクリーンのON/OFF設定
	 * 
	 * @param isOn
	 */
	public void SetScreenKeepOn(final boolean isOn) {
		// Window flags are changed on the UI thread, so this may be called from any thread, but
		// the change happens later, after this method returns.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isOn)
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				else
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	/**
	 * 
	 * 
	 * UIフラグを設定
	 * 
	 */
	protected void SetUIFlag(int uiFlag) {
		// Replaces the whole mask: SetUIFlag(0) also clears full screen, though UpdateUI still
		// forces full screen below KitKat.
		uiFlags = uiFlag;

	}

	/**
	 * 
	 * 画面更新
	 * 
	 */
	public void UpdateUI() {
		View decor = getWindow().getDecorView();
		// Starts from the current visibility bits, so UpdateUI only ever adds bits and never
		// clears ones set elsewhere.
		int ui = decor.getSystemUiVisibility();

		// ステータスバーを隠す
		if ((uiFlags & UI_FLAG_FULL_SCREEN) != 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Below KitKat the status bar is hidden whatever UI_FLAG_FULL_SCREEN says.
			ui |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		// NativeActivityでのコントロールバーを隠す
		if ((uiFlags & UI_FLAG_HIDE_CTRL_BAR) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Immersive sticky lets a swipe reveal the bars for a moment without clearing these
			// flags.
			ui |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}

		// The visibility listener added in onCreate calls UpdateUI on every change, and this check
		// keeps that call from writing back an unchanged value.
		if (decor.getSystemUiVisibility() != ui) {
			decor.setSystemUiVisibility(ui);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log("onActivityResult");

		// 処理前
		synchronized (this) {
			// Listeners run before the superclass, so one of them can call
			// ReserveCancelCallParentActivityResult to keep this particular result from reaching
			// super.onActivityResult.
			for (lxpEventData var : events.values()) {
				if (var.onActivityResult != null)
					var.onActivityResult.run(var.param, requestCode, resultCode, data);
			}
		}

		// 本来の処理
		if (callSuperResult)
			super.onActivityResult(requestCode, resultCode, data);
		// Reset on every call, so a cancel reserved with ReserveCancelCallParentActivityResult
		// covers exactly one result.
		callSuperResult = true;
	}

	/**
	 * The visibility listener is attached before super.onCreate, so any change of system UI
	 * visibility re-runs UpdateUI and puts the configured flags back.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// UI変化時に呼ばれるリスナ
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// 画面を再更新
				UpdateUI();
			}
		});

		Log("onCreate");
		super.onCreate(savedInstanceState);
		UpdateUI();
		contentView = findViewById(android.R.id.content);
		// The native view is first looked up by the name "NativeContentView"; if that finds
		// nothing, the first child of the content root is used, and nativeView stays null only
		// when the root is empty.
		nativeView = lxpHelper.SearchViewInChildren(contentView, "NativeContentView");
		if (nativeView == null && contentView.getChildCount() > 0)
			nativeView = contentView.getChildAt(0);
		lxpMediaPlayer.init(this);
	}

	@Override
	protected void onDestroy() {
		Log("onDestroy");

		// 処理前
		synchronized (this) {
			// Listeners run before super.onDestroy, so they still see the activity before the
			// superclass tears it down.
			for (lxpEventData var : events.values()) {
				if (var.onDestroy != null)
					var.onDestroy.run(var.param);
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log("onNewIntent");
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		Log("onPause");

		// 処理前
		synchronized (this) {
			for (lxpEventData var : events.values()) {
				if (var.onPause != null)
					var.onPause.run(var.param);
			}
		}

		super.onPause();
	}

	@Override
	protected void onRestart() {
		Log("onRestart");

		// 処理前
		synchronized (this) {
			for (lxpEventData var : events.values()) {
				if (var.onRestart != null)
					var.onRestart.run(var.param);
			}
		}

		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log("onResume");
		// System UI is re-applied before the resume listeners run, so they see the restored flags.
		UpdateUI();

		// 処理前
		synchronized (this) {
			for (lxpEventData var : events.values()) {
				if (var.onResume != null)
					var.onResume.run(var.param);
			}
		}

		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log("onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		Log("onStart");

		// 処理前
		synchronized (this) {
			for (lxpEventData var : events.values()) {
				if (var.onStart != null)
					var.onStart.run(var.param);
			}
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		Log("onStop");

		// 処理前
		synchronized (this) {
			for (lxpEventData var : events.values()) {
				if (var.onStop != null)
					var.onStop.run(var.param);
			}
		}

		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Only gaining focus re-applies the flags; losing focus leaves them as they are.
			UpdateUI();
		}		
		super.onWindowFocusChanged(hasFocus);
	}
}
