/*
 * Drives lxpExpansionDownloadClient against a real lxpExpansionDownloadService, once with the
 * expansion file missing and once with it present on external storage. Before each test, the
 * service created by Robolectric is registered as the target of the client's bind. The tests then
 * call Setup, Connect, Retry and DisConnect in that order, idling the main looper so that the
 * service's state reaches the client. The alarm receiver is also checked: it starts the service
 * only while the file is missing. A last test reads the key, salt and receiver class that the
 * service reports.
 */
package com.Cytatra.lxp.expansion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.Cytatra.LadyLayton.LL1Activity;
import com.Cytatra.lxp.lxpHelper;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class lxpExpansionDownloadTest {
    /**
     * State numbers as returned by GetState. Only the values matter here, for comparison.
     */
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_FAILED_UNLICENSED = 15;

    private LL1Activity activity;
    /**
     * JUnit makes a new test instance for each test, so no client state carries from one test to
     * the next.
     */
    private final lxpExpansionDownloadClient client = new lxpExpansionDownloadClient();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(LL1Activity.class).setup().get();
        // The host's part: binding the download service reaches the service Robolectric created.
        lxpExpansionDownloadService service = Robolectric.buildService(lxpExpansionDownloadService.class).create().get();
        Intent bind = new Intent(activity, lxpExpansionDownloadService.class);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, bind.getComponent(), service.onBind(bind));
    }

    private Intent nextStartedService() {
        // Pops the started-service intents in the order they were recorded, and returns null once
        // the queue is empty.
        return shadowOf(activity.getApplication()).getNextStartedService();
    }

    /** The activity that a tap on the download notification opens, from the last service start. */
    private String notificationActivity() {
        String opened = null;
        // Drains the whole queue, keeping the last intent that carries a notification
        // PendingIntent. Because of this, a later call sees only the starts made after this one.
        for (Intent started; (started = nextStartedService()) != null; ) {
            PendingIntent tap = started.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT);
            if (tap != null) {
                assertEquals(lxpExpansionDownloadService.class.getName(), started.getComponent().getClassName());
                // A tap must open an activity, not send a broadcast or start a service.
                assertTrue(shadowOf(tap).isActivityIntent());
                opened = shadowOf(tap).getSavedIntent().getComponent().getClassName();
            }
        }
        return opened;
    }

    @Test
    public void withoutTheExpansionFileTheDownloadStartsAndFailsUnlicensed() {
        // With no file on storage, Setup returns true and starts the download service. The start
        // carries the notification's tap intent, which is checked on the next line.
        assertTrue(client.Setup(activity));
        assertEquals(LL1Activity.class.getName(), notificationActivity());
        // Retry fails while the client is not yet connected.
        assertFalse("not connected", client.Retry());
        assertTrue(client.Connect());
        // Nothing answers the licence check here, so once the looper runs, the download ends
        // unlicensed with a total of 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STATE_FAILED_UNLICENSED, client.GetState());
        assertEquals(0, client.GetProgressTotal());

        // Retry starts the service again, sending another notification intent, and resets the
        // state to 0 until the looper delivers the new result.
        assertTrue(client.Retry());
        assertEquals(LL1Activity.class.getName(), notificationActivity());
        assertEquals(0, client.GetState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STATE_FAILED_UNLICENSED, client.GetState());
        // After DisConnect, Retry fails again, just as it did before Connect.
        assertTrue(client.DisConnect());
        assertFalse(client.Retry());

        // Empties the queue so that the next read sees only the start made by the receiver.
        while (nextStartedService() != null) {
        }
        // An empty intent is enough: with the file still missing, the receiver starts the download
        // service.
        new lxpExpansionDownloadReceiver().onReceive(activity, new Intent());
        assertEquals(lxpExpansionDownloadService.class.getName(), nextStartedService().getComponent().getClassName());
    }

    @Test
    public void withTheExpansionFileNothingIsDownloaded() throws Exception {
        // An empty file under this name and folder is enough for the client to treat the expansion
        // file as present.
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.Cytatra.LadyLayton");
        folder.mkdirs();
        new File(folder, "main.17213.com.Cytatra.LadyLayton.obb").createNewFile();

        assertFalse(client.Setup(activity));
        assertTrue(client.Connect());
        shadowOf(Looper.getMainLooper()).idle();
        // The client reports completed without downloading anything, and Retry is then refused.
        assertEquals(STATE_COMPLETED, client.GetState());
        assertFalse(client.Retry());
        nextStartedService(); // Robolectric lists the binding
        // Once the file is present, the receiver starts no service at all.
        new lxpExpansionDownloadReceiver().onReceive(activity, new Intent());
        assertNull(nextStartedService());
    }

    @Test
    public void theServiceGivesTheKeySaltAndReceiver() {
        lxpHelper.SetSalt(new byte[] { 7, 8 });
        lxpExpansionDownloadService service = new lxpExpansionDownloadService();
        assertEquals(lxpHelper.GetRsaPublicKey(), service.getPublicKey());
        // Compares contents, so getSALT may hand back a copy as long as it holds the salt set
        // above.
        assertArrayEquals(new byte[] { 7, 8 }, service.getSALT());
        assertEquals(lxpExpansionDownloadReceiver.class.getName(), service.getAlarmReceiverClassName());
    }
}
