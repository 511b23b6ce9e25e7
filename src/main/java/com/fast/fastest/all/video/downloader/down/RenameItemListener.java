/*
 * Renames a downloaded file to the text in the dialog's input, keeping its folder and extension,
 * then updates the media store and the download list. The input, item and activity fields must be
 * set before the button is clicked. The keyboard is hidden whether or not the rename happens.
 */
package com.fast.fastest.all.video.downloader.down;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fast.fastest.all.video.downloader.AppConfig;
import com.fast.fastest.all.video.downloader.helper.util.Util;

import java.io.File;

class RenameItemListener implements DialogInterface.OnClickListener{

    TextView input;
    DownloadItem item;
    DownloadActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        String new_name = input.getText().toString();


        File f_exist = new File(item.getPath(), item.getName() + item.getExtension());
        File f_new = new File(item.getPath(), new_name + item.getExtension());
        // Skipped when the typed text equals the current name (the extension is not typed). On
        // success, the old media store entry is removed and the new path is scanned.
        if (!item.getName().equals(new_name)) {
            // renameTo reports failure by returning false, not by throwing.
            boolean success = f_exist.renameTo(f_new);
            if (success) {
                // The stored name changes only after the file has moved, so a failed rename leaves
                // the item as it was.
                item.setName(new_name);
                // The where clause is built from the old file while the media store still lists
                // that path.
                String where = Util.queryMediaStore(f_exist, activity.getContentResolver());
                Util.removeFromMediaStore(activity,f_exist,where);
                Util.scanMediaFiles(activity,new String[]{f_new.getAbsolutePath()},new String[]{"*/*"});
                activity.refreshList();
            } else {
                AppConfig.logWithTag("DashboardActivity", "'" + f_exist.getName() + "' ic_file not renamed ");
            }
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
