package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Downloader stand-in: the download service as its client reaches it.
 */
public interface IDownloaderService {
    /** Registers the client's messenger, which then hears the state and progress. */
    void onClientUpdated(Messenger clientMessenger);
}
