/*
 * Main browser activity built on Web. At creation it asks for permission to write to storage,
 * passes the launch intent through the same handler as later intents, installs a home-screen
 * shortcut once, and, when online, shows a banner ad with a second banner as fallback. Tabs are
 * saved on pause and restored through updateToolbar. History entries go to Web and also into
 * HistoryProvider through the content resolver that onCreate captures. The permission request and
 * its result are paired by request code 1, and both show snackbars on lowerControlBar.
 */
package com.fast.fastest.all.video.downloader;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.fast.fastest.all.video.downloader.helper.HistoryProvider;
import com.fast.fastest.all.video.downloader.helper.util.Util;
import com.kobakei.ratethisapp.RateThisApp;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

public class Start extends Web implements ActivityCompat.OnRequestPermissionsResultCallback  {

    private String logTag = "DownloadDialog";

    private  AdView adView;
    /**
     * Null until onCreate sets it after handling the launch intent, so addHistory skips the
     * provider insert for anything recorded before then.
     */
    ContentResolver contentResolver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkStoragePermission();

        // These will normally be caught from onCreate,
        // however they will be caught again if the activity was already open in a different
        // instance and parameters such as FLAG_ACTIVITY_NEW_TASK are set

        onNewIntent(getIntent());

        //install shortcut to home screen on first run
        if (!PrefsHelper.getInstance(this).getBoolean("short_cut_installed", false)) {

            // The flag is written before the broadcast, so the shortcut is requested at most once,
            // whether or not the launcher actually adds it.
            PrefsHelper.getInstance(this).putBoolean("short_cut_installed", true);
            //add shortcut to Desktop
            createShortcut();

        }

        contentResolver = this.getContentResolver();

        // When offline, all ad setup is skipped and neither banner is created or shown.
        if (Util.isNetworkAvailable(App.appContext)) {

            AdSettings.addTestDevice("2525c55bdb36758e48dbff12d549b399");
            AdSettings.addTestDevice("716f0eb190f69e4fbef8a6aca403e08d");
            AdSettings.addTestDevice("716f0eb190f69e4fbef8a6aca403e08d");

            final Banner banner = (Banner)findViewById(R.id.startappbanner);
            // The fallback banner starts hidden and is revealed only if the AdView load fails.
            banner.hideBanner();

            RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
            adView = new AdView(this, AppConfig.facebookNativeAdId, AdSize.BANNER_320_50);
            adViewContainer.addView(adView);
            adView.loadAd();

            // An AdView error reveals the fallback banner; load and click events are ignored.
            AdListener adListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                    //Show Start.io
                    banner.showBanner();
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            };
            adView.setAdListener(adListener);

            banner.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                }

                // When the fallback banner fails on API levels above ICS, a fresh AdView is added
                // to the same container and loaded with the same listener, and the banner is
                // hidden again. On older levels nothing happens.
                @Override
                public void onFailedToReceiveAd(View view) {

                    //For Devices running ICS(4.0.3) or greater
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                        //Show Facebook as default

                        RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
                        // This replaces the field, so onDestroy destroys only this newest AdView;
                        // the earlier one stays in the container.
                        adView = new AdView(Start.this, AppConfig.facebookNativeAdId, AdSize.BANNER_320_50);
                        adViewContainer.addView(adView);
                        adView.loadAd();
                        adView.setAdListener(adListener);

                        banner.hideBanner();
                    }

                }

                @Override
                public void onClick(View view) {
                }
            });

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Lets the rating library record this start, then shows its dialog if the library's own
        // conditions are met.
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this, R.style.MyAlertDialogStyle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // adView stays null when onCreate ran offline.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    //Create Shortcut on Home Screen
    public void createShortcut() {

        // A broadcast for launchers that accept this action; 'duplicate' set to false asks them
        // not to add a second icon.
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.name));

        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(
                getApplicationContext(),
                R.drawable.ic_launcher);

        // Set the icon for our new shortcut
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        // The shortcut reopens this activity.
        Intent intent = new Intent(getApplicationContext(), Start.class);

        // Set the intent that launches the application
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        sendBroadcast(shortcutIntent);
    }

    @Override
    public synchronized void updateToolbar() {
        // Overridden to reload the saved tabs, the counterpart of saveTabs in onPause.
        restoreTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The slide-in animation is applied to every intent, including the launch intent passed in
        // from onCreate.
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);

        if (intent.hasExtra("FROM_MAIN")) {
            AppConfig.logInfo("FROM_MAIN ");
        }

        handleIntent(intent);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving on every pause keeps the tabs when the activity goes to the background.
        saveTabs();
    }

    @Override
    public void addHistory(String title, String url) {
        super.addHistory(title, url);

        // The single & still evaluates both null checks; an entry is inserted only when url and
        // title are both non-null.
        if (url != null & title != null) {
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("title", title);

            if (contentResolver != null) {
                contentResolver.insert(HistoryProvider.historyUri, values);
            }
        }
    }

    @Override
    public boolean canGoBack() {
        // Always reports that there is no back history, whatever Web tracks.
        return false;
    }

    @Override
    public void closeActivity() {
        // Sends the whole task to the background instead of finishing, so the activity and its
        // tabs stay alive.
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }


    @Override
    public void checkStoragePermission() {

        // Check if the storage permission is already available.

        Log.i(logTag, "Show storage drawable_button pressed. Checking permission.");
        // Runs on every onCreate; when the permission is already granted, the only effect is a log
        // line.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Storage permission has not been granted.
            requestStoragePermission();

        } else {
            Log.i(logTag, "storage permission has already been granted. Displaying camera preview.");
        }

    }

    private void requestStoragePermission() {

        Log.i(logTag, "CAMERA permission has NOT been granted. Requesting permission.");
        // True after an earlier denial that did not block further prompts; in that case an
        // indefinite snackbar waits for OK before asking again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Log.d(logTag, "Displaying storage permission rationale to provide additional context.");
            // The snackbar is anchored on lowerControlBar, which the view binder fills from
            // R.id.lower_bar.
            Snackbar.make(lowerControlBar, R.string.string_permission_message, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request code 1 must match the check in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(Start.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    })
                    .show();

        } else {

            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are not handled here and do not reach super.
        if (requestCode == 1) {

            Log.d(logTag, "Received response for Storage permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage permission has been granted
                Log.d(logTag, "Storage permission has now been granted. Showing preview.");
                Snackbar.make(lowerControlBar, R.string.permissions_available_storage, Snackbar.LENGTH_SHORT).show();

            } else {
                Log.i(logTag, "STORAGE permission was NOT granted.");
                Snackbar.make(lowerControlBar, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
                // Only the denied path is passed on to Web. This includes an empty grantResults
                // from a cancelled prompt.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }



}
