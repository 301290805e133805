package com.google.android.vending.expansion.downloader;

/**
 * Downloader stand-in: the overall progress of a download, in bytes.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
