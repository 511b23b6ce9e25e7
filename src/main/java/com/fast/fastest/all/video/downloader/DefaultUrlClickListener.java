/*
 * On click, sets web.pendingUrl from the preferences' search URL, but only while pendingUrl is
 * still the empty string.
 */
package com.fast.fastest.all.video.downloader;

import android.content.DialogInterface;

class DefaultUrlClickListener implements DialogInterface.OnClickListener {

    Web web;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (web.pendingUrl.equals("")) {
            web.pendingUrl = web.preferences.getSearchUrl();
        }
    }
}
