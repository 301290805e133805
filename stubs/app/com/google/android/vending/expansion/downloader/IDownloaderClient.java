package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Downloader stand-in (Google Play's expansion-file downloader is not here): what a client of
 * the download service receives. States are the library's published numbers.
 */
public interface IDownloaderClient {
    int STATE_COMPLETED = 5;
    int STATE_FAILED_UNLICENSED = 15;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
