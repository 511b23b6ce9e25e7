/*
 * Handles a choice from the search-engine list. The chosen index is saved to preferences first,
 * then turned into a value for web.pendingUrl. Index 0 opens the custom-URL dialog instead of
 * setting a value.
 */
package com.fast.fastest.all.video.downloader;

import android.content.DialogInterface;

class SearchEngineClickListener implements DialogInterface.OnClickListener {

    Web web;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index is saved before the switch, so every index is stored, including 0 and unlisted
        // ones.
        web.preferences.setSearch(which);
        switch (which) {
            // Index 0 leaves pendingUrl unchanged here and defers to showCustomUrlDialog.
            case 0:
                web.showCustomUrlDialog();
                break;
            case 1:
                // Indices 1 to 13 store a fixed engine name string, not a full URL, in pendingUrl.
                web.pendingUrl = "Google";
                break;
            case 2:
                web.pendingUrl = "Bing";
                break;
            case 3:
                web.pendingUrl = "Yahoo";
                break;
            case 4:
                web.pendingUrl = "Dailymotion";
                break;
            case 5:
                web.pendingUrl = "Vimeo";
                break;
            case 6:
                web.pendingUrl = "Sogou";
                break;
            case 7:
                web.pendingUrl = "Baidu";
                break;
            case 8:
                web.pendingUrl = "Metacafe";
                break;
            case 9:
                web.pendingUrl = "Pandora";
                break;
            case 10:
                web.pendingUrl = "FC2";
                break;
            case 11:
                web.pendingUrl = "SoundCloud";
                break;
            case 12:
                web.pendingUrl = "NicoNico";
                break;
            case 13:
                web.pendingUrl = "Yandex";
                break;
            // Indices above 13 are saved in preferences but change nothing else.
            default:
                break;
        }
    }
}
