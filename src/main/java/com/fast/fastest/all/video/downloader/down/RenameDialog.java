/*
 * Builds and shows the rename dialog for one item, wiring a RenameItemListener to an EditText and
 * saving the record once the listener has run.
 */
package com.fast.fastest.all.video.downloader.down;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.fast.fastest.all.video.downloader.DownloadService;
import com.fast.fastest.all.video.downloader.R;

/**
 * Asks for a new name (without extension) of a completed item's file. OK renames it through
 * RenameItemListener and stores the new path in the item's record; Cancel is DismissListener.
 */
class RenameDialog {

    static AlertDialog show(DownloadActivity activity, final DownloadItem item) {
        final RenameItemListener rename = new RenameItemListener();
        rename.input = new EditText(activity);
        // The field is prefilled with the base name only, so the extension stays out of what the
        // user edits.
        rename.input.setText(item.getName());
        rename.item = item;
        rename.activity = activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.rename);
        builder.setView(rename.input);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rename.onClick(dialog, which);
                // Runs after the rename so the saved record carries the name the listener set.
                DownloadService.saveRecord(item);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DismissListener());
        return builder.show();
    }
}
