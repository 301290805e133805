/*
 * Decides on the main expansion file alone, so it answers only 0 or 2, never the library's
 * licence-check result, and consults no download database.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloader stand-in: starts the download service when the app's main expansion file is
 * missing, and connects a client to it. Results are the library's published numbers.
 */
public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;
    public static final String PARAM_OVERALL_TOTAL = "overallTotal";
    public static final String PARAM_OVERALL_PROGRESS = "overallProgress";

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
        return new IStub() {
            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // The state is read from arg1 and the progress from two longs, unlike the
                    // library's stub, which takes both from the message bundle, the progress as a
                    // parcelled object.
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    } else if (msg.what == MSG_ONDOWNLOADPROGRESS) {
                        client.onDownloadProgress(new DownloadProgressInfo(
                                msg.getData().getLong(PARAM_OVERALL_TOTAL), msg.getData().getLong(PARAM_OVERALL_PROGRESS)));
                    }
                }
            });
            private final ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    if (service != null) {
                        client.onServiceConnected(new Messenger(service));
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            private boolean bound = false;

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                if (c.bindService(new Intent(c, downloaderService), connection, Context.BIND_AUTO_CREATE)) {
                    bound = true;
                }
            }

            @Override
            public void disconnect(Context c) {
                if (bound) {
                    c.unbindService(connection);
                    bound = false;
                }
            }
        };
    }

    /**
     * The service is handed the pending intent that the library's download notification sends on a tap.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        if (DownloaderService.isMainExpansionFilePresent(context)) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass).putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient));
        return DOWNLOAD_REQUIRED;
    }

    /**
     * From an alarm: its intent carries the pending intent that the download was started with.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        return startDownloadServiceIfRequired(context,
                (PendingIntent) notificationClient.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT), serviceClass);
    }
}
