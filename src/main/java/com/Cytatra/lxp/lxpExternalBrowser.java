/*
 * Opens a URL in an installed browser picked from a fixed list of package and activity pairs,
 * trying them in order and taking the first the package manager can resolve. On success it
 * registers an onResume handler with the lxpNativeActivity that clears working, so IsWorking stays
 * true from the launch until that handler runs. Close removes the registration.
 */
package com.Cytatra.lxp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

// 外部ブラウザでURLを開くためのヘルパ
public class lxpExternalBrowser {

	/**
	 * Order sets priority: the first pair whose activity resolves is used and later entries are
	 * not checked.
	 */
	private static final String[][] browsers = {                              // 候補ブラウザの定義
			{ "com.android.browser"          , "com.android.browser.BrowserActivity"               },
			{ "com.android.chrome"           , "com.google.android.apps.chrome.Main"               },
			{ "com.sec.android.app.sbrowser" , "com.sec.android.app.sbrowser.SBrowserMainActivity"},
	};

	private boolean                  working          = false;
	private lxpNativeActivity activity         = null;

	// Privateメソッド
	private static Intent createBrowserIntent( Activity context, Uri uri, String packageName, String className ) {
		// The component given here is replaced by setClassName below, so the intent targets the
		// browser activity.
		Intent intent = new Intent(context.getApplicationContext(), lxpExternalBrowser.class);
		intent.setAction( Intent.ACTION_VIEW );
		intent.setData( uri );											// URLの設定

		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );               // 外部アプリとして起動するためのフラグ設定
		intent.setClassName( packageName, className );               	// ブラウザ情報の設定

		// 外部ブラウザの探索
		if( context.getPackageManager().queryIntentActivities( intent, 0 ).size() <= 0 ){
			// A null return tells Open that this browser is not installed, so it moves on to the
			// next entry.
			intent = null;
		}
		return intent;
	}

	public boolean Close() {
		boolean r = false;

		// Returns false when no successful Open has set activity.
		if(activity == null) {
			r = false;
		}
		else {
			activity.RemoveEvent(this);
			r = true;
		}
		return r;
	}

	public boolean IsWorking() {
		return this.working;
	}

	public boolean Open(lxpNativeActivity p, String url) {
		boolean					r = false;
		Intent                  externalBrowser = null;               // 外部ブラウザ呼び出し用
		int                     count     = 0;
		Uri						uri       = null;

		try {
			uri = Uri.parse(url);
		} catch(Exception e) {
			lxpHelper.Log("BuildinBrowser: Exception = " + e.getMessage());
			// On a parse failure uri stays null, and the intents are still built and tried with
			// null data.
			uri = null;
		}

		// Stops at the first resolvable browser; if none resolves, externalBrowser stays null,
		// nothing is registered and Open returns false.
		for( count = 0; count < browsers.length; count++) {
			externalBrowser = createBrowserIntent( p, uri, browsers[ count ][ 0 ], browsers[ count ][ 1 ]);

			// ブラウザエントリが見つかったら終了させる
			if( externalBrowser != null ) {
				lxpHelper.Log("BuildinBrowser: Select Browser = "+browsers[count][0]);
				break;
			}
		}

		// 外部ブラウザがあるかチェック
		if( externalBrowser != null )  {
			// Stored so Close can later unregister this object from the same activity.
			activity = p;
			working  = true;

			// Activityに登録
			{
				lxpEventData data = new lxpEventData();
				data.param    = this;
				data.onResume = new lxpEventData.EventOnResume() {
					@Override
					public void run(Object param) {
						((lxpExternalBrowser)param).working = false;
					}
				};
				p.RegistEvent(this, data);
			}

			// ブラウザを呼び出す
			p.startActivity(externalBrowser);
			lxpHelper.Log("BuildinBrowser: Open Browser = "+url);
			r = true;
		}
		return r;
	}
}
