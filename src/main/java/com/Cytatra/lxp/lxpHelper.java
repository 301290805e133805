/*
 * Static utilities for the lxp package: running callbacks on the main or UI thread and optionally
 * waiting for them, logging gated by a debug flag, Base64 conversion, device and storage queries,
 * and holders for a key and salt. IntrTask wraps an IntrRun callback with its target and argument.
 * The Run methods post it to the main looper or the activity's UI thread, and, except
 * RunUIThreadAsync, block in sync() until directRun marks it done. Some getters return constants.
 */
package com.Cytatra.lxp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

public class lxpHelper {
	public static interface IntrRun {
		void run(Object param, Object arg);
	}

	public static class IntrTask implements java.lang.Runnable {
		private Object          target   = null;
		private IntrRun   callback = null;
		private Object          arg      = null;
		/**
		 * Set in directRun's finally block and read by sync; volatile so the waiting thread sees
		 * it.
		 */
		private volatile boolean done     = false;
		/**
		 * True only if the callback returned without throwing.
		 */
		private boolean         success  = false;
		private final Object    done_obj = new Object();

		public IntrTask(Object param, Object arg, IntrRun callback) {
			this.target   = param;
			this.arg      = arg;
			this.callback = callback;
		}

		public boolean result() {
			return success;
		}

		/**
		 * Notifies in finally so a waiter in sync wakes even when the callback throws.
		 */
		public void run() {
			try {
				directRun();
			}
			finally {
				synchronized (done_obj) {
					done_obj.notifyAll();
				}
			}
		}

		public void sync() {
			try {
				// done is checked under the lock before each wait, which keeps a notify that
				// arrives early from being lost.
				synchronized (done_obj) {
					while(!done) {
						done_obj.wait();
					}
				}
			}
			catch(java.lang.Exception e) {
			}
		}

		public void directRun() {
			try {
				callback.run(target, arg);
				success = true;
			}
			finally {
				// Set even when the callback throws, with success left false, so sync callers do
				// not wait forever.
				done = true;
			}
		}
	}

	// デバッグモードかどうかを示す
	private static boolean debugMode      = false;

	// RSA公開鍵
	private static String  rsaPublicKey     = null;
	private static byte[]  salt             = null;

	// Base64デコードを行うだけのメソッド
	static public String DecodeBase64(String str) {
		byte[] rb = Base64.decode(str, Base64.DEFAULT);
		// Decoded bytes are turned into text with the platform default charset.
		return new String(rb);
	}

	// 動的キャストを行うだけのメソッド
	static public Object DynamicCast(Object org_obj, Class<?> aClass) {
		Object r_obj = null;

		try {
			// A ClassCastException yields null; a null input is returned as null.
			r_obj = aClass.cast(org_obj);
		}
		catch(java.lang.Exception e) {
			r_obj = null;
		}

		return r_obj;
	}

	// Base64エンコードを行うだけのメソッド
	static public String EncodeBase64(String str) {
		String r_obj = null;

		try {
			byte[] a = str.getBytes("UTF-8");
			byte[] r = Base64.encode(a, Base64.DEFAULT);
			r_obj = new String(r);
		}
		catch(java.lang.Exception e) {
			LogError(e);
			r_obj = null;
		}

		return r_obj;
	}

	static public String GetCurrentLanguage() {
		// For example, a default locale language of "en" gives "EN".
		return Locale.getDefault().getLanguage().toUpperCase();
	}

	static public double GetDisplayInchi(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixels divided by dots per inch gives inches; 1080 by 1920 pixels at 400 dpi gives 2.7
		// and 4.8 inches, and a diagonal of about 5.51.
		double width  = dm.widthPixels  / dm.xdpi;
		double height = dm.heightPixels / dm.ydpi;
		return Math.sqrt(width * width + height * height);
	}

	static public String GetPackageName(Activity activity) {
		return activity.getPackageName();
	}

	static public String GetRegion() {
		return "EU";
	}

	// リソースから文字列を取得する
	static public String GetResourceString(Activity activity, String name) {
		String r = null;

		if(activity != null) {
			Resources res = activity.getResources();
			int       id  = res.getIdentifier(name, "string", activity.getPackageName());
			// getIdentifier returns 0 for an unknown name, so a missing resource gives null rather
			// than an exception.
			if(id != 0) {
				r = res.getString(id);
			}
		}

		return r;
	}

	// RSA公開鍵を取得する
	static public String GetRsaPublicKey() {
		return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjbSLwmZTPiunyAKS1lfnc1lqIQ0jO6Zs2uS/A3vBHE3Ds7DbTQOlW5QF6OB9ifO3AEw3+CBeOIJDetEZFKEq1y2tYQTO+YQGn3jxBuV/91vlyigfmi6+pqCAajV3eFvsqBmSN0C8LAEVK7p0t4FAPiiqMACLrGvcBUDI0CviZZdqAD4lTBMrrE3Bz8mz7jkxYsOOve6o+uMLMbDPPeL/Nygh+FPr8SmYqp7ygV0nkiowsotrlY/YizPg4tUafVbaytr3Pyz1DEplZ1IIewR2OSpVndVzThEphuptlT7j6YeEMalGtA0F6xbWPrKDwI9Fm9UbjfoRG3PdHxtT/W59awIDAQAB";
	}

	// Saltを取得する
	static public byte[] GetSalt() {
		return salt;
	}

	static public long GetStorageFreeSpace(String path) {
		StatFs stat = new StatFs(path);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Before API 18 the counts are ints; casting to long before the multiply keeps large
			// volumes from overflowing int.
			return (long)stat.getAvailableBlocks() * stat.getBlockSize();
		}
		else {
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		}
	}

	static public long GetTimeSinceBoot() {
		return SystemClock.elapsedRealtime();
	}

	static public long GetUsedMemory(Activity activity) {
		int[] pids = {android.os.Process.myPid()};
		ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		android.os.Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pids);

		// getTotalPrivateDirty reports kilobytes; multiplying by 1024 gives bytes.
		return (long)infos[0].getTotalPrivateDirty() * 1024;
	}

	static public int GetVersionCode(Activity activity) {
		return 17213;
	}

	static public String GetVersionName(Activity activity) {
		return "1.0.6";
	}

	// デバッグモードかどうかを返す
	static public boolean IsDebugMode() {
		return debugMode;
	}

	// ログ出力する
	static public void Log(Object message) {
		// Output only appears after SetDebugMode(true).
		if(debugMode == true) {
			android.util.Log.i("LXP", message.toString());
		}
	}

	static public void LogError(Object message) {
		if(debugMode == true) {
			android.util.Log.e("LXP", message.toString());
		}
	}

	// Mainスレッドとして呼び出す(非同期モード)
	static public void RunMainLoopAsync(Activity activity, IntrTask task) {
		Looper ml = activity.getMainLooper();
		// On the main thread the task is run in place, since posting it and then waiting would
		// block the very thread that has to run it.
		if(!Thread.currentThread().equals(ml.getThread())) {
			new Handler(ml).post(task);
			// This method also waits until the task has finished; it differs from RunMainLoopSync
			// only in not returning the result.
			task.sync();
		}
		else {
			task.directRun();
		}
	}

	// Mainスレッドとして呼び出す(同期モード)
	static public boolean RunMainLoopSync(Activity activity, IntrTask task) {
		Looper ml = activity.getMainLooper();
		if(!Thread.currentThread().equals(ml.getThread())) {
			new Handler(ml).post(task);
			task.sync();
		}
		else {
			task.directRun();
		}
		return task.result();
	}

	// UIスレッドとして呼び出す(非同期モード)
	static public void RunUIThreadAsync(Activity activity, IntrTask task) {
		// Returns without waiting; the task may run later or, on the UI thread, at once.
		activity.runOnUiThread(task);
	}

	// UIスレッドとして呼び出す(同期モード)
	static public boolean RunUIThreadSync(Activity activity, IntrTask task) {
		// runOnUiThread runs the task immediately when already on the UI thread, so done is set
		// and sync returns without blocking.
		activity.runOnUiThread(task);
		task.sync();
		return task.result();
	}

	// 指定した名前を含むクラスのViewをこのview以下から探す
	static public View SearchViewInChildren(View view, String classname) {
		View r = null;

		if(view == null) {
			r = null;
		}
		else if(view.getClass().getName().contains(classname)) {
			r = view;
		}
		else {
			// The loop runs once and serves as a block that break can leave early.
			for(;;) {
				if(view instanceof ViewGroup == false) {
					break; // viewはViewGroupではない
				}
				ViewGroup vg = (ViewGroup)view;

				int          max = vg.getChildCount();
				for(int i = 0; i < max; i++) {
					r = SearchViewInChildren(vg.getChildAt(i), classname);
					if(r != null) {
						break;
					}
				}
				break;
			}
		}

		return r;
	}

	// デバッグモードかどうかをセット
	static public void SetDebugMode(boolean flag) {
		debugMode = flag;
	}

	// RSA公開鍵をセット
	static public void SetRsaPublicKey(String key) {
		rsaPublicKey = key;
	}

	// Saltをセット
	static public void SetSalt(byte[] key) {
		salt = key;
	}

	// 起動エラーウィンドウを表示して待つ
	static public void ShowBootErrorWindow(final Activity activity, final String ei_title, final String ei_message, final int error_code) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Resources res  = activity.getResources();
				int       sid1 = res.getIdentifier(ei_title,   "string", activity.getPackageName());
				int       sid2 = res.getIdentifier(ei_message, "string", activity.getPackageName());
				android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(activity);
				b.setTitle(res.getString(sid1));
				String message = res.getString(sid2);
				message = message.replace("[ERROR_CODE]", "[" + error_code + "]");
				b.setMessage(message);
				b.setCancelable(false);
				b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				});

				android.app.AlertDialog ad = b.create();
				ad.show();
			}
		});

		while(true) {
			try {
				Thread.sleep(100);
			}
			catch(java.lang.Exception e) {
			}
		}
	}

	static public boolean StopService(Activity activity, Class<?> aClass) {
		boolean           r      = false;
		String            name   = aClass.getName();
		ActivityManager am     = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);

		// Looks through at most 1024 running services and stops the first whose class name equals
		// aClass's name.
		for(ActivityManager.RunningServiceInfo rsi : am.getRunningServices(1024)) {
			if(name.equals(rsi.service.getClassName())) {
				lxpHelper.Log("StopService:" + rsi.service.getClassName());
				activity.stopService(new Intent(activity, aClass));
				r = true;
				break;
			}
		}

		return r;
	}
}
