/*
 * Shows one modal dialog at a time for the lxpNativeActivity given to Setup: an OK alert, a
 * horizontal progress bar or a spinner. Each Open method first calls Close and records the title,
 * message and limit in fields. It then builds and shows the dialog on the UI thread through
 * RunUIThreadSync, waiting until it is shown. Button presses OR bits into flags and ask the
 * activity to refresh through UpdateUI. Update checks flags and closes the dialog once the OK bit
 * 0x02 is set. Setup must run before any Open, since the builders read the stored activity.
 */
package com.Cytatra.lxp;

import android.app.ProgressDialog;
import android.content.DialogInterface;

public class lxpCommonDialog {
	private lxpNativeActivity activity = null;
	private DialogInterface dialog   = null;
	private String           title    = null;
	private String           message  = null;
	private long             maxProgress = 0;
	private long             progress = 0;
	private boolean          opening  = false;
	/**
	 * Bitmask of pressed buttons; only 0x02 (the alert's OK) is tested, in Update, and Close
	 * resets it to 0.
	 */
	private int              flags    = 0;

	private class FlagButtonListener implements DialogInterface.OnClickListener {
		private lxpCommonDialog	owner = null;
		private int             flag  = 0;

		public FlagButtonListener(lxpCommonDialog l, int f) {
			owner = l;
			flag  = f;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// OR keeps bits from earlier presses until Close clears them.
			owner.flags = owner.flags | flag;
			owner.activity.UpdateUI();
		}
	}

	private boolean isReady() {
		return activity != null && dialog != null;
	}

	public void AddProgress(int v) {
		if( !isReady() ) {
			return;
		}
		if( !IsOpening() ) {
			return;
		}
		// Exact class equality, so only a ProgressDialog passes; an alert is ignored, and a
		// spinner passes but has no bar to move.
		if( !dialog.getClass().equals(ProgressDialog.class) ) {
			return;
		}

		final long   max   = maxProgress;
		final long   min   = 0;
		final long   org   = progress;
		// Clamped to 0..max and only the difference is sent to the dialog; with max 100 and
		// progress 95, v=10 gives result 100 and diff 5, and v=-200 from 50 gives result 0 and
		// diff -50.
		final long result  = Math.min(Math.max(org + v, min), max);
		final long diff    = result - org;

		if( diff != 0 ) {
			((ProgressDialog)dialog).incrementProgressBy((int)diff);
		}

		progress = result;
	}

	public void Close() {
		// The dismiss runs on the UI thread and this call waits for it, so the dialog is gone and
		// dialog is null before the fields below are reset.
		if(opening) {
			if(dialog != null) {
				lxpHelper.RunUIThreadSync(activity, new lxpHelper.IntrTask(this, null, new lxpHelper.IntrRun() {
					@Override
					public void run(Object owner, Object arg) {
						lxpCommonDialog me = (lxpCommonDialog)owner;
						me.dialog.dismiss();
						me.dialog = null;
						me.activity.UpdateUI();
					}
				}));
			}
			opening = false;
		}

		// Reset even when nothing was open, so Close also clears stale flags or limits.
		flags       = 0;
		maxProgress = 0;
		progress    = 0;
		title       = null;
		message     = null;
		opening     = false;
	}

	public boolean IsOpening() {
		return opening;
	}

	public boolean OpenAlert(String dialogTitle, String dialogMessage) {
		// Closing first dismisses any current dialog and clears flags, so an old OK press cannot
		// close the new dialog.
		Close();
		title   = dialogTitle;
		message = dialogMessage;
		opening = true;

		// The fields are set before this task runs because the UI-thread code reads them back
		// through me.
		lxpHelper.RunUIThreadSync(activity, new lxpHelper.IntrTask(this, null, new lxpHelper.IntrRun() {
			@Override
			public void run(Object owner, Object arg) {
				lxpCommonDialog me = (lxpCommonDialog)owner;
				android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(me.activity);
				b.setTitle(me.title);
				b.setMessage(me.message);
				b.setCancelable(false);
				b.setPositiveButton("OK", new FlagButtonListener(me, 0x02));
				android.app.AlertDialog ad = b.create();
				ad.show();
				me.dialog = ad;
			}
		}));

		// Returns true unconditionally; the dialog is already shown once RunUIThreadSync returns.
		return true;
	}

	public boolean OpenProgressHorizontal(String dialogTitle, String dialogMessage, int max) {
		Close();
		title       = dialogTitle;
		message     = dialogMessage;
		maxProgress = max;
		progress = 0;
		opening     = true;

		lxpHelper.RunUIThreadSync(activity, new lxpHelper.IntrTask(this, null, new lxpHelper.IntrRun() {
			@Override
			public void run(Object owner, Object arg) {
				lxpCommonDialog me = (lxpCommonDialog)owner;
				ProgressDialog pd = new ProgressDialog(me.activity);
				pd.setTitle(me.title);
				pd.setMessage(me.message);
				// maxProgress came from an int in this method, so the cast back to int loses
				// nothing.
				pd.setMax((int)me.maxProgress);
				pd.setCancelable(false);
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.show();
				me.dialog = pd;
			}
		}));

		return true;
	}

	public boolean OpenProgressSpinner(String dialogTitle, String dialogMessage) {
		Close();
		title   = dialogTitle;
		message = dialogMessage;
		opening = true;

		lxpHelper.RunUIThreadSync(activity, new lxpHelper.IntrTask(this, null, new lxpHelper.IntrRun() {
			@Override
			public void run(Object owner, Object arg) {
				lxpCommonDialog me = (lxpCommonDialog)owner;
				ProgressDialog pd = new ProgressDialog(me.activity);
				pd.setTitle(me.title);
				pd.setMessage(me.message);
				pd.setCancelable(false);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.show();
				me.dialog = pd;
			}
		}));

		return true;
	}

	public boolean Setup(lxpNativeActivity a) {
		activity = a;
		return true;
	}

	public void Update() {
		if( !isReady() ) {
			return;
		}
		if( !IsOpening() ) {
			return;
		}

		// Polled by the caller; once OK has been pressed, the next Update dismisses the alert and
		// resets the state.
		if((flags & 0x02) != 0) {
			Close();
		}
	}
}
