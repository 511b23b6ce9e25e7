/*
 * Decides whether a URL the web view is about to load should leave it, and starts the receiving
 * app. URLs with other schemes go straight to startActivity, while local schemes never leave. http
 * and https leave only when the package manager finds an activity outside this package whose
 * filter names a host or path.
 */
package com.fast.fastest.all.video.downloader.helper.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.fast.fastest.all.video.downloader.view.webview.WebController;

import java.util.List;

/**
 * Hands URLs that are not for the web view to the app that takes them.
 */
public class IntentUtils {

    private final Activity activity;

    /**
     * Throws ClassCastException unless the controller is an Activity.
     */
    public IntentUtils(WebController controller) {
        // The controller is the activity that shows the tabs.
        this.activity = (Activity) controller;
    }

    /**
     * Starts the app for a URL of another scheme (market:, tel:, ...) or for an http(s) URL that
     * an app other than a browser claims. Returns false when nothing was started, so the web view
     * loads the URL itself.
     */
    public boolean startActivityForUrl(WebView view, String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // The scheme is lower-cased so "HTTPS:" matches; a URL without a scheme gets "" and stays
        // in the web view.
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (scheme.isEmpty() || scheme.equals("file") || scheme.equals("about") || scheme.equals("javascript")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // BROWSABLE limits the match to activities that accept links from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if ((scheme.equals("http") || scheme.equals("https")) && !isClaimedByApp(intent)) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * True when an app other than this one filters the URL by host or path; browsers take any
     * http URL and name no host.
     */
    private boolean isClaimedByApp(Intent intent) {
        // GET_RESOLVED_FILTER fills ResolveInfo.filter; without it the filter would be null and no
        // app would count.
        List<ResolveInfo> handlers = activity.getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_RESOLVED_FILTER);
        for (ResolveInfo info : handlers) {
            IntentFilter filter = info.filter;
            // A filter naming the host "example.org" counts, but a browser's filter with only the
            // scheme has neither. This package's own filters are skipped so links never loop back
            // here.
            if (filter != null && (filter.countDataAuthorities() > 0 || filter.countDataPaths() > 0)
                    && info.activityInfo != null
                    && !activity.getPackageName().equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }
}
