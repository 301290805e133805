/*
 * Groups optional activity lifecycle callbacks with one param object; a null field means that
 * event is not handled. lxpExternalBrowser stores itself in param, and its onResume handler casts
 * the param argument back to lxpExternalBrowser.
 */
package com.Cytatra.lxp;

import android.content.Intent;

public class lxpEventData {
	public interface EventOnActivityResult {
		void run(Object param, int requestCode, int resultCode, Intent data);
	}
	public interface EventOnDestroy {
		void run(Object param);
	}
	public interface EventOnPause {
		void run(Object param);
	}
	public interface EventOnRestart {
		void run(Object param);
	}
	public interface EventOnResume {
		void run(Object param);
	}
	public interface EventOnStart {
		void run(Object param);
	}
	public interface EventOnStop {
		void run(Object param);
	}


	// イベントハンドラです。必要なイベントだけactivityに登録してください。
	public Object                   param            = null;
	/**
	 * Unlike the other handlers, this one also gets the request code, result code and result
	 * Intent.
	 */
	public EventOnActivityResult onActivityResult = null;
	public EventOnDestroy        onDestroy        = null;
	public EventOnPause          onPause          = null;
	public EventOnRestart        onRestart        = null;
	public EventOnResume         onResume         = null;
	public EventOnStart          onStart          = null;
	public EventOnStop           onStop           = null;
}
