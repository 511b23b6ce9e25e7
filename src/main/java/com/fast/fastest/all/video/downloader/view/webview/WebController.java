/*
 * Callback contract that a web tab holds to report page state (URL, load progress, titles for
 * history) back to its host screen, and to ask that screen to change its toolbar and tab UI.
 */
package com.fast.fastest.all.video.downloader.view.webview;

import android.webkit.WebView;

/**
 * What a tab (AppWebView) asks of the activity that shows it.
 */
public interface WebController {

    void openBookmarkPage(WebView view);

    void updateUrl(String url, boolean shortUrl);

    void updateTabs();

    void showActionBar();

    void hideActionBar();

    boolean isIncognito();

    void updateProgress(int progress);

    void updateHistory(String title, String url);

    void onLongPress();
}
