/*
 * Exercises LL1Activity under Robolectric: event registrations driven by lifecycle callbacks and
 * activity results, window flags, the storage permission status, package checks, toasts and
 * process shutdown. Before each test, start() builds a fresh activity and runs its full setup, so
 * no state carries over between tests. Robolectric shadows stand in for the system: they grant
 * permissions, install packages, deliver results and record started intents and toasts.
 */
package com.Cytatra.LadyLayton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.Cytatra.lxp.lxpEventData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LL1ActivityTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Kept so that tests can drive further lifecycle steps on the same activity after setup.
     */
    private ActivityController<LL1Activity> controller;
    private LL1Activity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(LL1Activity.class).setup();
        activity = controller.get();
    }

    /**
     * Each callback appends "<param> <event>" to the shared list, so the order of calls shows as
     * one string; the result callback also records the request code.
     */
    private static lxpEventData recorder(final List<String> events, final String name) {
        lxpEventData data = new lxpEventData();
        data.param = name;
        data.onPause = new lxpEventData.EventOnPause() { public void run(Object p) { events.add(p + " pause"); } };
        data.onStop = new lxpEventData.EventOnStop() { public void run(Object p) { events.add(p + " stop"); } };
        data.onRestart = new lxpEventData.EventOnRestart() { public void run(Object p) { events.add(p + " restart"); } };
        data.onStart = new lxpEventData.EventOnStart() { public void run(Object p) { events.add(p + " start"); } };
        data.onResume = new lxpEventData.EventOnResume() { public void run(Object p) { events.add(p + " resume"); } };
        data.onDestroy = new lxpEventData.EventOnDestroy() { public void run(Object p) { events.add(p + " destroy"); } };
        data.onActivityResult = new lxpEventData.EventOnActivityResult() {
            public void run(Object p, int requestCode, int resultCode, Intent data) { events.add(p + " result " + requestCode); }
        };
        return data;
    }

    @Test
    public void lifecycleEventsReachTheFirstRegistrationUntilItIsRemoved() throws Exception {
        List<String> events = new ArrayList<String>();
        activity.RegistEvent("key", recorder(events, "first"));
        // The expected list holds only "first" entries, so a second registration under the same
        // key neither replaces nor joins the first.
        activity.RegistEvent("key", recorder(events, "second"));
        // Restarting a stopped activity runs restart, then start, then resume, which is the order
        // the expected list records.
        controller.pause().stop().restart().resume();
        Intent request = new Intent("pick");
        activity.startActivityForResult(request, 7);
        activity.ReserveCancelCallParentActivityResult();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        // The flag is private, so it is read by reflection; true after one delivered result means
        // the reserved cancel was spent on that result alone.
        java.lang.reflect.Field callSuper = com.Cytatra.lxp.lxpNativeActivity.class.getDeclaredField("callSuperResult");
        callSuper.setAccessible(true);
        assertTrue("the cancel covers one result only", callSuper.getBoolean(activity));
        activity.RemoveEvent("key");
        // After RemoveEvent, this pause, stop and destroy add nothing, which is why the list ends
        // at "first result 7".
        controller.pause().stop().destroy();
        assertEquals("[first pause, first stop, first restart, first start, first resume, first result 7]", events.toString());
    }

    @Test
    public void screenKeepOnAndFocusRestoreTheWindowState() {
        activity.SetScreenKeepOn(true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        activity.SetScreenKeepOn(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        View decor = activity.getWindow().getDecorView();
        // Clearing the flags first shows that onWindowFocusChanged(true) itself sets
        // HIDE_NAVIGATION.
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void storagePermissionGrantedDeniedAndAskedAgain() {
        activity.StartPermissionCheck();
        // While the request is still unanswered, the status stays NONE.
        assertEquals(LL1Activity.PERMISSION_STATUS_NONE, activity.GetParmissionStatus());
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The rationale flag is still false here, so a denial is read as "don't ask again".
        activity.onRequestPermissionsResult(LL1Activity.PERMISSION_CODE_WRITE_EXTERNAL_STORAGE, new String[] { STORAGE },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals(LL1Activity.PERMISSION_STATUS_DONTS_ASK_AGAIN, activity.GetParmissionStatus());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // With the rationale flag now true and an empty results array, the status becomes DENIED.
        activity.onRequestPermissionsResult(LL1Activity.PERMISSION_CODE_WRITE_EXTERNAL_STORAGE, new String[] { STORAGE },
                new int[0]);
        assertEquals(LL1Activity.PERMISSION_STATUS_DENIED, activity.GetParmissionStatus());

        shadowOf(activity).grantPermissions(STORAGE);
        // Once the permission is granted, the check reports GRANTED at once, and the stored and
        // current statuses agree.
        activity.StartPermissionCheck();
        assertEquals(LL1Activity.PERMISSION_STATUS_GRANTED, activity.GetParmissionStatus());
        assertEquals(LL1Activity.PERMISSION_STATUS_GRANTED, activity.GetPermissionCurrentStatus());

        activity.OpenApplicationSetting();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent carries this app's own package in a package: URI.
        assertEquals("package:com.Cytatra.LadyLayton", settings.getDataString());
    }

    @Test
    public void packageCheckFindsAnyInstalledPackage() {
        // With neither package installed the check is false; installing just one of the two names
        // makes it true.
        assertFalse(LL1Activity.PackageCheck(new String[] { "com.example.a", "com.example.b" }));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.b";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        assertTrue(LL1Activity.PackageCheck(new String[] { "com.example.a", "com.example.b" }));
        assertTrue(LL1Activity.IsObb());
    }

    @Test
    public void aToastReplacesThePreviousOne() {
        activity.OpenToast("first");
        Toast first = ShadowToast.getLatestToast();
        // Opening a second toast cancels the first, so only the latest one shows.
        activity.OpenToast("second");
        assertTrue(shadowOf(first).isCancelled());
        assertEquals("second", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shutdownMovesTheTaskBackAndKillsTheProcess() {
        LL1Activity.SetShutdownProcess();
        // The shutdown work only takes effect once the main looper is idled, so both checks must
        // come after idle().
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
