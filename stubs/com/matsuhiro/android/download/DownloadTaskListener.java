/*
 * A small working replacement of the listener type of com.matsuhiro.android.download (the download
 * library is not served): what a DownloadTask reports, always on the main thread.
 */
package com.matsuhiro.android.download;

public interface DownloadTaskListener {

    // total is 0 while the server gives no length
    void onProgress(DownloadTask task, long downloaded, long total);

    void onCompleted(DownloadTask task, long downloaded, long total);

    // error: the HTTP status line for an answer >= 400, else the exception's text
    void onFailed(DownloadTask task, long downloaded, long total, String error);
}
