/*
 * Cancels the dialog, then clears the browsing history of the Web instance held in the web field.
 */
package com.fast.fastest.all.video.downloader;

import android.content.DialogInterface;

class CancelAndClearClickListener implements DialogInterface.OnClickListener {

    Web web;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        web.clearHistory();
    }
}
