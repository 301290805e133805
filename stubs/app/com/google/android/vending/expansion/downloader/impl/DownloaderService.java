/*
 * Answers each update request once and sends the state in arg1, not in a message bundle as the
 * library does.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;

/**
 * Downloader stand-in for the expansion-file download service. There is no Play server here to
 * give the file's address, so nothing is downloaded: a registered client hears completed when the
 * main expansion file is in place, else failed for want of a licence, with its progress (0 of 0).
 */
public abstract class DownloaderService extends Service {
    public static final String EXTRA_PENDING_INTENT = "EPI";

    /**
     * Nothing here calls these three methods; the library's service uses them for its licence
     * check and its alarms.
     */
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                report(msg.replyTo);
            }
        }
    });

    /**
     * Whether main.<versionCode>.<package>.obb is in <external storage>/Android/obb/<package>/.
     */
    public static boolean isMainExpansionFilePresent(Context context) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        return new File(folder, "main." + versionCode + "." + packageName + ".obb").isFile();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void report(Messenger client) {
        int state;
        try {
            state = isMainExpansionFilePresent(this) ? IDownloaderClient.STATE_COMPLETED : IDownloaderClient.STATE_FAILED_UNLICENSED;
        } catch (PackageManager.NameNotFoundException e) {
            state = IDownloaderClient.STATE_FAILED_UNLICENSED;
        }
        Message progress = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS);
        Bundle data = new Bundle();
        data.putLong(DownloaderClientMarshaller.PARAM_OVERALL_TOTAL, 0);
        data.putLong(DownloaderClientMarshaller.PARAM_OVERALL_PROGRESS, 0);
        progress.setData(data);
        try {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
            client.send(progress);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
