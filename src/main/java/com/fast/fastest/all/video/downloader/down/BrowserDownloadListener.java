/*
 * Forwards WebView download requests to the DownloadView screen. It passes the URL and a file name
 * cut from that URL.
 */
package com.fast.fastest.all.video.downloader.down;

import android.app.Activity;
import android.content.Intent;
import android.webkit.DownloadListener;

import com.fast.fastest.all.video.downloader.DownloadView;
import com.fast.fastest.all.video.downloader.helper.MyIntents;

import org.apache.commons.io.FilenameUtils;

public class BrowserDownloadListener implements DownloadListener {


    private final Activity activity;

    public BrowserDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        String filename = FilenameUtils.getName(url);

        Intent dl_intent = new Intent(activity, DownloadView.class);
        dl_intent.putExtra(MyIntents.URL, url);
        dl_intent.putExtra(MyIntents.NAME, filename);
        activity.startActivity(dl_intent);
    }
}
