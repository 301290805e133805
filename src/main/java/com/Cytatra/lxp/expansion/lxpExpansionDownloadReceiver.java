/*
 * Hands each received broadcast intent to the downloader library, which restarts
 * lxpExpansionDownloadService only if a download is still required; the service names this class
 * as its alarm receiver.
 */
package com.Cytatra.lxp.expansion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * 拡張ダウンロード用の通知レシーバ.
 * 
 */
public class lxpExpansionDownloadReceiver extends BroadcastReceiver {
    /**
     * コンストラクタ.
     */
    public lxpExpansionDownloadReceiver() { }

    /**
     * 通知受信.
     */
    public void onReceive(Context context, Intent intent) {
        try {
            // A NameNotFoundException is only printed, and the broadcast then ends without any
            // restart.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, lxpExpansionDownloadService.class);
        } 
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
