/*
 * A dialog button listener whose click handler takes no action of its own.
 */
package com.fast.fastest.all.video.downloader.down;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener{

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
