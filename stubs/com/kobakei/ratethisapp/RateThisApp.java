// Small working replacement of the RateThisApp library: counts launches and, once enough are
// counted, asks the user once to rate the app on its store page.
package com.kobakei.ratethisapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

public class RateThisApp {

    // Launches counted before the dialog is shown.
    public static final int LAUNCH_THRESHOLD = 3;

    private static final String PREFS_NAME = "RateThisApp";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_SHOWN = "shown";

    private RateThisApp() {
    }

    // Counts one launch.
    public static void onStart(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
    }

    // Shows the rate dialog with the given theme once enough launches are counted, and only once ever.
    public static void showRateDialogIfNeeded(final Context context, int themeResId) {
        SharedPreferences prefs = prefs(context);
        // Only the launch count and the shown flag gate the dialog here; the library's check also
        // waits a number of days since install, and its later choice lets the dialog come back.
        if (prefs.getBoolean(KEY_SHOWN, false) || prefs.getInt(KEY_LAUNCH_TIMES, 0) < LAUNCH_THRESHOLD) {
            return;
        }
        prefs.edit().putBoolean(KEY_SHOWN, true).apply();
        new AlertDialog.Builder(context, themeResId)
                .setTitle("Like the app?")
                .setMessage("Tell others what you think of it with a rating on its store page.")
                .setPositiveButton("Rate it", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStore(context);
                    }
                })
                .setNegativeButton("Not now", null)
                .show();
    }

    // The market app when there is one, else the store's web page.
    private static void openStore(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
