/*
 * Tests lxpHelper's static helpers on an LL1Activity built before each test. They cover device and
 * app queries, debug logging, running engine tasks on the main thread in sync and async forms, the
 * boot error dialog, and stopping a service. Calls that the engine makes from its own thread go
 * through fromEngineThread: the test thread keeps idling the main looper while the call waits, so
 * work that a synchronous call posts can run instead of blocking forever. ShadowMemory supplies
 * the process memory figure that GetUsedMemory reads.
 */
package com.Cytatra.lxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.Cytatra.LadyLayton.LL1Activity;
import com.Cytatra.lxp.expansion.lxpExpansionDownloadService;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class lxpHelperTest {
    private LL1Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(LL1Activity.class).setup().get();
    }

    // Runs call on a thread of its own, as the engine does, idling the main looper until it returns.
    static <T> T fromEngineThread(Callable<T> call) throws Exception {
        // The thread is a daemon, so a call that never returns cannot keep the JVM alive. The loop
        // polls every millisecond. task.get rethrows a failure from the call, wrapped in an
        // ExecutionException.
        FutureTask<T> task = new FutureTask<T>(call);
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        return task.get();
    }

    private static lxpHelper.IntrTask recordThread(final Thread[] ranOn) {
        // Builds a task with null param and arg whose run stores the thread it ran on in ranOn[0].
        return new lxpHelper.IntrTask(null, null, new lxpHelper.IntrRun() {
            public void run(Object param, Object arg) {
                ranOn[0] = Thread.currentThread();
            }
        });
    }

    // The host's part: Robolectric's ActivityManager has no process memory figures.
    @Implements(ActivityManager.class)
    public static class ShadowMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One entry with dalvikPrivateDirty 3. The test expects GetUsedMemory to report 3 *
            // 1024 from it.
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPrivateDirty = 3;
            return new Debug.MemoryInfo[] { info };
        }
    }

    @Test
    @Config(qualifiers = "w300dp-h400dp-mdpi", shadows = ShadowMemory.class)
    public void deviceAndAppFacts() throws Exception {
        // With Japan as the default locale, the language comes back as "JA" and the region as
        // "EU".
        Locale.setDefault(Locale.JAPAN);
        assertEquals("JA", lxpHelper.GetCurrentLanguage());
        assertEquals("EU", lxpHelper.GetRegion());
        assertEquals(3.125, lxpHelper.GetDisplayInchi(activity), 0.01);
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        assertEquals("com.Cytatra.LadyLayton", lxpHelper.GetPackageName(activity));
        assertEquals(info.versionCode, lxpHelper.GetVersionCode(activity));
        assertEquals(info.versionName, lxpHelper.GetVersionName(activity));
        // Registers 2000000 blocks in total, 1500000 free and 1000000 available. The asserted
        // result is the available count times the block size, not the free count.
        ShadowStatFs.registerStats("/data", 2000000, 1500000, 1000000);
        assertEquals(1000000L * ShadowStatFs.BLOCK_SIZE, lxpHelper.GetStorageFreeSpace("/data"));
        assertEquals(3 * 1024, lxpHelper.GetUsedMemory(activity));
        // Robolectric's clock does not move between these two reads, so the two values are equal.
        assertEquals(SystemClock.elapsedRealtime(), lxpHelper.GetTimeSinceBoot());
        assertEquals("LadyLayton", lxpHelper.GetResourceString(activity, "app_name"));
        assertNull(lxpHelper.GetResourceString(activity, "no_such_string"));
        // Encoding adds a trailing newline, yet decoding accepts the text without one.
        assertEquals("YWJj\n", lxpHelper.EncodeBase64("abc"));
        assertEquals("abc", lxpHelper.DecodeBase64("YWJj"));
        assertEquals("x", lxpHelper.DynamicCast("x", String.class));
        // A failed cast gives null instead of throwing.
        assertNull(lxpHelper.DynamicCast("x", Integer.class));
        // The name searched for is the last part of the native view's class name, and the search
        // starts at the decor view.
        assertSame(activity.GetNativeView(), lxpHelper.SearchViewInChildren(activity.getWindow().getDecorView(), "NativeContentView"));
        assertNull(lxpHelper.SearchViewInChildren(activity.GetContentView(), "NoSuchView"));
    }

    @Test
    public void debugLoggingOnlyWhenSwitchedOn() {
        // Clears earlier entries so that only this test's log lines are counted.
        ShadowLog.clear();
        lxpHelper.Log("hidden");
        lxpHelper.SetDebugMode(true);
        lxpHelper.Log("shown");
        lxpHelper.LogError("error");
        lxpHelper.SetDebugMode(false);
        assertEquals(2, ShadowLog.getLogsForTag("LXP").size());
        // The second entry is the LogError call, logged at error level.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("LXP").get(1).type);
        assertFalse(lxpHelper.IsDebugMode());
    }

    @Test
    public void tasksRunOnTheMainThreadFromTheEngineThread() throws Exception {
        final Thread[] ranOn = new Thread[1];
        // The sync call returns true only after the task has run. The assertion that follows shows
        // it ran on the main looper's thread, not the engine thread.
        assertTrue(fromEngineThread(new Callable<Boolean>() {
            public Boolean call() {
                return lxpHelper.RunMainLoopSync(activity, recordThread(ranOn));
            }
        }));
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);

        ranOn[0] = null;
        assertTrue(fromEngineThread(new Callable<Boolean>() {
            public Boolean call() {
                return lxpHelper.RunUIThreadSync(activity, recordThread(ranOn));
            }
        }));
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);

        ranOn[0] = null;
        fromEngineThread(new Callable<Void>() {
            public Void call() {
                lxpHelper.RunMainLoopAsync(activity, recordThread(ranOn));
                return null;
            }
        });
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);

        ranOn[0] = null;
        final lxpHelper.IntrTask async = recordThread(ranOn);
        fromEngineThread(new Callable<Void>() {
            public Void call() {
                lxpHelper.RunUIThreadAsync(activity, async);
                return null;
            }
        });
        // The extra idle runs a post that the engine thread may have made after fromEngineThread's
        // last idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
    }

    @Test
    public void aFailingTaskReleasesItsWaiterWithResultFalse() throws Exception {
        // A task that throws while running on the main thread.
        final lxpHelper.IntrTask failing = new lxpHelper.IntrTask(null, null, new lxpHelper.IntrRun() {
            public void run(Object param, Object arg) {
                throw new IllegalStateException("engine task failed");
            }
        });
        FutureTask<Boolean> wait = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() {
                return lxpHelper.RunUIThreadSync(activity, failing);
            }
        });
        Thread engine = new Thread(wait);
        engine.setDaemon(true);
        engine.start();
        // Waits until the engine thread is blocked in RunUIThreadSync, so the task is already
        // posted when the looper is idled.
        while (engine.getState() != Thread.State.WAITING) {
            Thread.sleep(1);
        }
        // The task's exception comes out of the idle call on the test thread. It is expected here;
        // what matters is that the waiter still gets released.
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (IllegalStateException expected) {
        }
        // The waiting call returns false within five seconds instead of staying blocked.
        assertFalse(wait.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void bootErrorWindowShowsTheErrorCode() throws Exception {
        // ShowBootErrorWindow keeps its caller waiting until OK is pressed, so it runs on a daemon
        // thread of its own.
        Thread engine = new Thread(new Runnable() {
            public void run() {
                lxpHelper.ShowBootErrorWindow(activity, "boot_error_title", "boot_error_message", 42);
            }
        });
        engine.setDaemon(true);
        engine.start();
        // Keeps idling the main looper until the engine thread's dialog appears.
        while (ShadowAlertDialog.getLatestAlertDialog() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(com.Cytatra.LadyLayton.R.string.boot_error_title), shadowOf(dialog).getTitle().toString());
        // The error code is appended in brackets, so 42 gives a message ending in "[42]".
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("[42]"));
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertTrue("the engine thread waits for OK", engine.isAlive());
    }

    @Test
    public void stopServiceStopsOnlyARunningServiceOfThisApp() {
        // False when the service is not among the running services.
        assertFalse(lxpHelper.StopService(activity, lxpExpansionDownloadService.class));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, lxpExpansionDownloadService.class);
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Lists the download service as running, so StopService now finds it and stops it.
        shadowOf(am).setServices(Collections.singletonList(running));
        assertTrue(lxpHelper.StopService(activity, lxpExpansionDownloadService.class));
        assertEquals(running.service, shadowOf(activity).getNextStoppedService().getComponent());
    }
}
