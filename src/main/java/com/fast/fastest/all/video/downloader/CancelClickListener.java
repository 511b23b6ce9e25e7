/*
 * Dialog button handler that only cancels the dialog and does nothing else.
 */
package com.fast.fastest.all.video.downloader;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
