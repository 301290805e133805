/*
 * Tests lxp's dialog, external browser, soft keyboard and web view wrappers on an LL1Activity. The
 * activity's controller is kept so that a test can pause and resume it. The dialog and keyboard
 * wrappers pick up user actions only when Update is called, so each action below is followed by
 * Update before the state is read. The web view tests cover sizing, link routing, query queueing
 * and the effect of Release.
 */
package com.Cytatra.lxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.Cytatra.LadyLayton.LL1Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class lxpViewsTest {
    private ActivityController<LL1Activity> controller;
    private LL1Activity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(LL1Activity.class).setup();
        activity = controller.get();
    }

    @Test
    public void alertClosesOnOkThenUpdate() {
        lxpCommonDialog dialog = new lxpCommonDialog();
        dialog.Setup(activity);
        // The alert stays open until OK is pressed.
        dialog.OpenAlert("title", "message");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("message", shadowOf(alert).getMessage().toString());
        dialog.Update();
        assertTrue("open until OK", dialog.IsOpening());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the click run before Update reads the result.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.Update();
        assertFalse(dialog.IsOpening());
        assertFalse(alert.isShowing());
    }

    @Test
    public void progressIsClampedToItsRangeAndSpinnerReplacesIt() {
        lxpCommonDialog dialog = new lxpCommonDialog();
        dialog.Setup(activity);
        dialog.OpenProgressHorizontal("title", "loading", 100);
        ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The range is 0 to 100. Adding 95 and then 10 gives 105, which is held at 100. Adding
        // -150 gives -50, which is held at 0.
        dialog.AddProgress(95);
        dialog.AddProgress(10);
        assertEquals(100, bar.getProgress());
        dialog.AddProgress(-150);
        assertEquals(0, bar.getProgress());

        // Opening a spinner closes the horizontal bar that was showing.
        dialog.OpenProgressSpinner("title", "wait");
        assertFalse(bar.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        dialog.Close();
        assertFalse(dialog.IsOpening());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void externalBrowserWorksUntilTheAppResumes() {
        lxpExternalBrowser browser = new lxpExternalBrowser();
        // No activity handles the view intent yet, so both Open and Close fail.
        assertFalse("no browser installed", browser.Open(activity, "https://example.com"));
        assertFalse(browser.Close());

        // Registers a browser activity with a filter for the https scheme, so the view intent now
        // resolves.
        ComponentName chrome = new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chrome);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chrome, view);
        assertTrue(browser.Open(activity, "https://example.com"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(chrome, started.getComponent());
        assertEquals("https://example.com", started.getDataString());
        assertTrue(browser.IsWorking());
        // The browser counts as working only until the activity goes through pause and resume, as
        // it does on returning from the browser.
        controller.pause().resume();
        assertFalse(browser.IsWorking());
        assertTrue(browser.Close());
    }

    @Test
    public void keyboardOpensWithPresetTextAndClosesOnDone() {
        lxpSoftwareKeyboard keyboard = new lxpSoftwareKeyboard();
        // Open fails until Setup has been called.
        assertFalse("not set up", keyboard.Open("abc", 5, 0));
        assertTrue(keyboard.Setup(activity, 2));
        // Five is the length limit. Input type 1 gives an email text field here, and type 2
        // (further down) gives a signed number field.
        assertTrue(keyboard.Open("abc", 5, 1));
        assertTrue(keyboard.IsOpening());
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        EditText edit = (EditText) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals("abc", edit.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, edit.getInputType());

        edit.setText("abcdefg");
        // The limit set by Open cuts the text as it is set, not only as it is typed.
        assertEquals("the field takes Open's size", "abcde", edit.getText().toString());
        keyboard.Update();
        // GetText reflects the field only after Update.
        assertEquals("abcde", keyboard.GetText());
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        keyboard.Update();
        assertFalse(keyboard.IsOpening());

        // Reopening reuses the same EditText inside the popup, which is why edit is still the live
        // field below.
        keyboard.Open(null, 3, 2);
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, edit.getInputType());
        // Back, delivered before the input method sees it, closes the keyboard.
        edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keyboard.Update();
        assertFalse(keyboard.IsOpening());

        keyboard.Open("wxyz", 1, 0);
        // A limit of 1 also cuts the preset text "wxyz" down to "w".
        assertEquals("w", edit.getText().toString());
        edit.getOnFocusChangeListener().onFocusChange(edit, false);
        keyboard.Update();
        assertFalse("closed on focus loss", keyboard.IsOpening());
    }

    @Test
    public void webViewKeepsHttpLinksOutsideAndQueuesOtherSchemes() {
        lxpWebView web = new lxpWebView();
        // The window is half the screen in each dimension. The popup width below is half of the
        // native view's width, so the window size is scaled to the view by the ratio 50 / 100.
        lxpWebView.InitParam param = web.new InitParam();
        param.screen_width = 100;
        param.screen_height = 100;
        param.window_width = 50;
        param.window_height = 50;
        assertTrue(web.Setup(activity, param));
        assertTrue(web.Show());
        assertTrue(web.IsShowing());
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(activity.GetNativeView().getWidth() / 2, popup.getWidth());
        WebView view = (WebView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        web.SetURL("https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(view).getLastLoadedUrl());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // An https link returns true and opens in an outside activity through ACTION_VIEW. It
        // queues no query.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/shop"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(web.PopQuery());
        // Any other scheme also returns true, but is queued instead. PopQuery gives its query part
        // once and then returns null.
        assertTrue("not loaded", client.shouldOverrideUrlLoading(view, "game://buy?item=3"));
        assertEquals("item=3", web.PopQuery().data);
        assertNull(web.PopQuery());

        // Robolectric's WebView keeps no back-forward list, so only the requests are seen here.
        client.onPageFinished(view, "https://example.com/news");
        // CanGoBack is false, yet GoBack and GoForward still return true with no history to move
        // through.
        assertFalse(web.CanGoBack());
        assertTrue(web.GoBack());
        assertTrue(web.GoForward());

        assertTrue(web.Close());
        assertFalse(web.IsShowing());
        assertFalse(popup.isShowing());
        // After Release, the view reports itself disabled and later calls return false.
        web.Release();
        assertFalse(web.IsEnable());
        assertFalse(web.SetURL("https://example.com"));
        assertFalse(web.GoBack());
    }
}
