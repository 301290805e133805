package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * Downloader stand-in: the client's end of the connection to the download service.
 */
public interface IStub {
    /** How the service reaches the client. */
    Messenger getMessenger();

    /** Binds the service; its messenger goes to the client's onServiceConnected. */
    void connect(Context c);

    /** Unbinds the service. */
    void disconnect(Context c);
}
