/*
 * Collects typed text through a full-screen, dimmed PopupWindow that holds a single edit box and
 * the system soft keyboard. Setup builds the popup and edit box on the UI thread and registers an
 * onPause listener that closes the popup. Open schedules showing it with preset text, a length cap
 * and an input type. The caller then polls Update, which closes the popup when Done, Next, Back or
 * focus loss has set pendingClose, and which copies the current text for GetText. The opened and
 * pendingClose flags are shared between the UI thread and the caller's thread, and most methods
 * that touch them lock the object.
 */
package com.Cytatra.lxp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class lxpSoftwareKeyboard {
	/**
	 * On focus loss the popup is not dismissed here: pendingClose is only marked, and the next
	 * Update performs the close.
	 */
	private class FocusChangeListener implements android.view.View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// フォーカスを得たら開く
				showSoftInput();
			} else {
				// フォーカスを失ったら閉じる
				if (opened)
					pendingClose = true;
			}
		}
	}

	private class KeyboardEditText extends AppCompatEditText implements TextView.OnEditorActionListener {
		public KeyboardEditText(Context context) {
			super(context);
			this.setOnEditorActionListener(this);
		}

		@Override
		public boolean onEditorAction(TextView v, int actionCode, KeyEvent event) {
			// 検知と同時に非表示
			boolean retval = false;
			// Only Done and Next are consumed and trigger a close; other actions return false so
			// default handling goes on.
			switch (actionCode) {
			case EditorInfo.IME_ACTION_DONE:
			case EditorInfo.IME_ACTION_NEXT:
				retval = true;
				break;
			}
			if (retval)
				hideSoftInput();
			return retval;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean retval = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				hideSoftInput();
				// Back hides the keyboard but returns false, so the event is not marked as
				// handled.
				retval = false;
				break;
			default:
				retval = super.onKeyDown(keyCode, event);
				break;
			}

			return retval;
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			// While the keyboard is up the IME receives Back first; this hook runs before it, so
			// the close is recorded even when the IME uses the key to hide itself.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				hideSoftInput();
				return false;
			}

			return super.onKeyPreIme(keyCode, event);
		}
	}

	/* 入力中の背景色（半透明の黒） */
	private static final ColorDrawable dimBackground = new ColorDrawable(Color.argb(127, 0, 0, 0));

	private lxpNativeActivity activity = null;
	private PopupWindow popup;
	/**
	 * True from the UI-thread task in Open until the popup's dismiss listener runs. Volatile
	 * because both the UI thread and the caller's thread read it.
	 */
	private volatile boolean opened = false;
	private AppCompatEditText editText = null;
	/**
	 * Cap given to Open; it limits both the edit box input and GetText.
	 */
	private int maxLength = 0;
	private String text = "";
	/**
	 * Flags passed to Setup; bit 2 selects single-line input.
	 */
	private int inputFlags = 0;
	/**
	 * Set by hideSoftInput or by focus loss; Update turns it into a Close, and the dismiss
	 * listener clears it.
	 */
	private volatile boolean pendingClose = false;

	private boolean hasFlag(int flag) {
		return (inputFlags & flag) != 0;
	}

	/* ソフトキーボードを閉じる */
	private void hideSoftInput() {
		if (IsEnable()) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			// The popup stays up here; only the flag is set, and the next Update call closes it.
			pendingClose = true;
		}
	}

	/* ソフトキーボードを表示する */
	private void showSoftInput() {
		if (IsEnable()) {
			// Asks for the keyboard to be shown whenever the popup window gets focus.
			popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			Runnable run = new Runnable() {
				@Override
				public void run() {
					if (activity != null && editText != null) {
						InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			};

			// Posted so imm.showSoftInput runs after the focus change has been applied to the window;
			// a direct call can be ignored.
			editText.postDelayed(run, 0);
		}
	}

	/* ソフトキーボードを非表示にする */
	public synchronized boolean Close() {
		// Returns true once a close is scheduled; opened stays true until the UI thread actually
		// dismisses the popup.
		if (IsEnable() && opened) {
			lxpHelper.RunUIThreadAsync(activity, new lxpHelper.IntrTask(this, null, new lxpHelper.IntrRun() {
				@Override
				public void run(Object target, Object param) {
					synchronized (lxpSoftwareKeyboard.this) {
						if (popup.isShowing()) {
							final lxpSoftwareKeyboard self = (lxpSoftwareKeyboard) target;
							// The listener is set just before dismiss, so opened and pendingClose
							// are cleared and the activity's system UI flags are re-applied only
							// after the popup is gone.
							popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									synchronized (lxpSoftwareKeyboard.this) {
										self.opened = false;
										self.pendingClose = false;
										activity.UpdateUI();
									}
								}
							});
							popup.dismiss();
						}
					}
				}
			}));
			return true;
		}

		return false;
	}

	/* テキストの取得 */
	public String GetText() {
		// Returns null before Setup has built the edit box.
		if (!IsEnable())
			return null;

		// Clamped because maxLength comes from Open's size argument and may exceed the text
		// actually entered; for example, size 5 with text "abc" returns "abc".
		int pos = Math.min(maxLength, text.length());
		return text.substring(0, pos);
	}

	/* 親Viewが設定されているかを調べる */
	public boolean IsEnable() {
		return activity != null && editText != null;
	}

	/* ソフトキーボードを開いているか */
	public synchronized boolean IsOpening() {
		// opened alone can lag the UI thread, so the popup's own showing state is checked too.
		return opened && popup != null && popup.isShowing();
	}

	/* ソフトキーボードを開く */
	public synchronized boolean Open(String presetText, int size, int type) {
		// An Open while already open returns true without changing the text, size or type.
		if (!IsEnable())
			return false;
		else if (opened)
			return true;

		if (presetText == null)
			text = "";
		else
			text = presetText;

		// Stored before posting, because the UI-thread task reads text and maxLength from the
		// fields.
		maxLength = size;

		// Returns before the popup is shown. A second Open before this task runs posts another
		// task, and that task finds the popup showing and does nothing.
		lxpHelper.RunUIThreadAsync(activity, new lxpHelper.IntrTask(this, null, new lxpHelper.IntrRun() {
			@Override
			public void run(Object target, Object param) {
				synchronized (lxpSoftwareKeyboard.this) {
					lxpSoftwareKeyboard self = (lxpSoftwareKeyboard) target;
					AppCompatEditText editBox = self.editText;
					if (!self.popup.isShowing()) {
						self.popup.showAtLocation(activity.GetContentView(), Gravity.TOP, 0, 0);
						self.popup.update();
						// Input, the preset text too, is capped at the size passed to Open, the length
						// GetText returns; set first, so a cap from an earlier Open does not cut it.
						editBox.setFilters(new InputFilter[] { new InputFilter.LengthFilter(self.maxLength) });
						editBox.setText(self.text);
						if (self.text.length() > 0) {
							editBox.setSelection(0, editBox.length());
							// Selecting all and then collapsing the selection leaves the cursor
							// after the preset text with nothing selected, for example at position
							// 3 for "abc".
							editBox.setSelection(editBox.length());
						}
						int inputType = InputType.TYPE_CLASS_TEXT;
						// Type 1 gives an email keyboard, type 2 a signed number keyboard, and any
						// other value plain text.
						switch (type) {
						case 1:
							inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
							break;

						case 2:
							inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
							break;
						}
						editBox.setInputType(inputType);
						editBox.requestFocus();
						// The only place opened becomes true, and only when this task actually
						// showed the popup.
						self.opened = true;
					}
				}
			}
		}));
		return true;
	}

	/* 初期化設定 */
	public boolean Setup(lxpNativeActivity parent, final int flags) {
		this.activity = parent;
		this.inputFlags = flags;

		// The views are built inside this UI-thread task; IsEnable stays false until editText is
		// assigned there, so the other methods do nothing before it runs.
		return lxpHelper.RunUIThreadSync(this.activity, new lxpHelper.IntrTask(this, null, new lxpHelper.IntrRun() {
			@Override
			public void run(Object target, Object param) {
				lxpSoftwareKeyboard self = (lxpSoftwareKeyboard) target;

				// テキスト入力
				AppCompatEditText editBox = new KeyboardEditText(self.activity);
				editBox.setOnFocusChangeListener(new FocusChangeListener());
				// フラグ2: 1行入力
				editBox.setSingleLine(self.hasFlag(2));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				editBox.setLayoutParams(params);
				editBox.setBackgroundColor(Color.WHITE);
				editBox.setTop(activity.GetContentView().getHeight());
				editBox.setVisibility(View.VISIBLE);
				editBox.setSelected(true);

				// 配置
				RelativeLayout layout = new RelativeLayout(self.activity);
				layout.addView(editBox);

				// ポップアップ設定
				PopupWindow popup = new PopupWindow();
				popup.setContentView(layout);
				// A focusable popup is needed for the edit box to take focus and receive keyboard
				// input.
				popup.setFocusable(true);
				popup.setTouchable(true);
				popup.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				// The same static semi-transparent black drawable is shared by every keyboard
				// instance.
				popup.setBackgroundDrawable(dimBackground);
				self.popup = popup;
				self.editText = editBox;

				lxpEventData event = new lxpEventData();
				event.onPause = new lxpEventData.EventOnPause() {
					@Override
					public void run(Object param) {
						// Closes the popup when the activity pauses. The listener is keyed by the
						// IntrTask runner object (this inside the anonymous class), not by the
						// keyboard, so each Setup call adds a new entry.
						if (IsOpening())
							Close();
					}
				};
				self.activity.RegistEvent(this, event);
			}
		}));
	}

	/* 変更情報の反映 */
	public synchronized boolean Update() {
		// Meant to be polled from the caller's thread: it first carries out a pending close, then
		// refreshes the text copy.
		if (!IsEnable())
			return false;

		// キーを閉じる
		if (pendingClose) {
			Close();
		}

		// テキスト取得
		if (opened)
			text = editText.getText().toString();
		return true;
	}
}
