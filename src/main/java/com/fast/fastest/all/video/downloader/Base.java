/*
 * Shared base activity with a navigation drawer. onCreate sets up the +1 button and the ad SDK.
 * setUpDrawer wires the toolbar, drawer, header and menu, and it needs a layout that holds the
 * drawer, toolbar and nav_left views. A menu item either acts on the host directly when it is Web
 * or Start, launches Start with an extra naming the view to open, or starts another screen or
 * intent. openPlayStore and shareText go through the activity field set by setUpDrawer, and
 * DrawerLocker drives the arrow drawable from the drawer's slide offset.
 */
package com.fast.fastest.all.video.downloader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ShareCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fast.fastest.all.video.downloader.helper.MyIntents;
import com.fast.fastest.all.video.downloader.view.CustomTextView;
import com.fast.fastest.all.video.downloader.view.webview.DrawerArrowDrawable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;
import com.startapp.android.publish.StartAppSDK;

public class Base extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    int defaultRequestCode = 999;
    Toolbar toolbar;
    ActionBarDrawerToggle drawerToggle;
    NavigationView navigationView;
    /**
     * Set by setUpDrawer; openPlayStore and shareText start their intents through it.
     */
    Activity activity;
    private DrawerArrowDrawable drawerArrowDrawable;
    private PlusOneButton plusOneButton;
    public DrawerLayout drawerLayout;


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is null when the current layout has no R.id.plus view, and it is initialized only
        // if found; setUpDrawer repeats the step for the button in the drawer header.
        plusOneButton = (PlusOneButton) findViewById(R.id.plus);
        String appUrl = "https://market.android.com/details?id=" + App.appContext.getPackageName();
        if (plusOneButton != null) {
            plusOneButton.initialize(appUrl, 988);
        }

        // initialize Startapp
        StartAppSDK.init(this, AppConfig.startAppDevId, AppConfig.startAppAppId, true);
        // Return ads are turned off right after the SDK is initialized with the ids from
        // AppConfig.
        StartAppSDK.enableReturnAds(false);

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A connection to Google APIs could not be established; the failure is only logged
        AppConfig.logInfo("onConnectionFailed:" + connectionResult);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // drawerToggle is assigned only in setUpDrawer, so an activity that never calls it skips
        // the sync.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    /**
     * Without the drawer, toolbar and nav_left views, findViewById returns null and the calls
     * below throw. DrawerLocker is installed as the listener first, and drawerToggle is added
     * beside it further down.
     */
    protected void setUpDrawer(final Activity hostActivity) {
        activity = hostActivity;
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        drawerLayout.setDrawerListener(new DrawerLocker());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // From API 21 on, the status and navigation bars are made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setSupportActionBar(toolbar);
        drawerArrowDrawable = new DrawerArrowDrawable(getResources());
        drawerArrowDrawable.setColor(getResources().getColor(R.color.white));
        if (toolbar != null) {
            // Home and up display are turned off, so the toolbar's navigation icon is only the
            // arrow drawable, and tapping it opens the drawer.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            toolbar.setNavigationIcon(drawerArrowDrawable);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawerLayout.openDrawer(Gravity.START);

                }
            });
        }
        getSupportActionBar().setTitle(getResources().getString(R.string.name));

        navigationView = (NavigationView) findViewById(R.id.nav_left);
        // Every path returns true, so the item shows as selected. The checked state is toggled by
        // hand and the drawer is closed before the item's action runs.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                //Checking if the item is in checked state or not, if not make it in checked state
                if (menuItem.isChecked()) menuItem.setChecked(false);
                else menuItem.setChecked(true);

                //Closing drawer on item click
                drawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {

                    case R.id.home:
                        // Inside Web the view is switched in place and the handler returns at
                        // once; any other host launches Start with no extra.
                        if (hostActivity instanceof Web) {
                            if (drawerLayout != null)
                                drawerLayout.closeDrawer(Gravity.START);
                            ((Web) hostActivity).showBrowser();
                            return true;
                        } else {
                            Intent intent = new Intent(hostActivity, Start.class);
                            hostActivity.startActivity(intent);
                        }

                        break;
                    case R.id.download:
                        if (hostActivity instanceof Web) {
                            if (drawerLayout != null)
                                drawerLayout.closeDrawer(Gravity.START);
                            ((Web) hostActivity).showDownloads();
                        } else {
                            Intent intent = new Intent(hostActivity, Start.class);
                            // This is the same "downloads" extra that App's download notification
                            // puts on its intent to Start.
                            intent.putExtra("downloads", true);
                            hostActivity.startActivity(intent);
                        }

                        break;
                    case R.id.bookmarks:
                        // Bookmarks and history switch in place only when the host is Start; any
                        // other host launches Start with the matching OPEN_ extra.
                        if (hostActivity instanceof Start) {
                            ((Start) hostActivity).showBookmarks();
                        } else {
                            Intent intent = new Intent(hostActivity, Start.class);
                            intent.putExtra(MyIntents.OPEN_BOOKMARKS, true);
                            hostActivity.startActivity(intent);
                        }

                        break;
                    case R.id.history:
                        if (hostActivity instanceof Start) {
                            ((Start) hostActivity).showHistory();
                        } else {

                            Intent intent = new Intent(hostActivity, Start.class);
                            intent.putExtra(MyIntents.OPEN_HISTORY, true);
                            hostActivity.startActivity(intent);


                        }
                        break;



                    case R.id.add:
                        Intent intent2 = new Intent(hostActivity, DownloadView.class);
                        hostActivity.startActivity(intent2);
                        break;

                    case R.id.settings:
                        Intent intent = new Intent(hostActivity, Settings.class);
                        intent.putExtra(MyIntents.OPEN_SETTINGS, true);
                        hostActivity.startActivity(intent);
                        break;
                    case R.id.rate:
                        openPlayStore();
                        break;

                    case R.id.share:
                        // The store link follows the invitation text after three spaces.
                        shareText(getResources().getString(R.string.invitation_message) + "   https://play.google.com/store/apps/details?id=" + App.appContext.getPackageName());
                        break;

                    case R.id.like:
                        // The page is first tried through the app's own link scheme. When no
                        // activity handles it, startActivity throws ActivityNotFoundException and
                        // the web address is opened instead; that fallback call has no catch of
                        // its own.
                        try {
                            Intent replicate = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
                            startActivity(replicate);
                        } catch (Exception e) {

                            Intent replicate = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/ExampleDeveloper"));
                            startActivity(replicate);
                        }
                        break;
                    case R.id.feedback:
                        String feedback_text = "Please leave your feedback here:";
                        drawerLayout.closeDrawer(Gravity.START);
                        try {
                            // getPackageInfo can throw NameNotFoundException; the empty catch then
                            // drops the feedback mail without a message.
                            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                            feedback_text = "Please leave your feedback here:" + "\n";
                            feedback_text = feedback_text + "\n";
                            feedback_text = feedback_text + "\n";
                            feedback_text = feedback_text + "\n";
                            feedback_text = feedback_text + "---SYSTEM---";
                            // The device details are appended below blank lines and a ---SYSTEM---
                            // marker, so they sit under the space left for the user's own text.
                            feedback_text = feedback_text + "\n OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
                            feedback_text = feedback_text + "\n OS API Level: " + android.os.Build.VERSION.SDK_INT;
                            feedback_text = feedback_text + "\n Device: " + android.os.Build.DEVICE;
                            feedback_text = feedback_text + "\n Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";
                            feedback_text = feedback_text + getPackageName();
                            // The message/rfc822 type asks the chooser for mail apps, and the
                            // subject is the app name followed by the version.
                            ShareCompat.IntentBuilder.from(Base.this).setType("message/rfc822").addEmailTo("feedback@developer.example").setSubject(getString(R.string.name) + " | " + version).setText(feedback_text).setChooserTitle(getString(R.string.name)).startChooser();


                        } catch (Exception ignored) {

                        }
                        break;
                }
                return true;
            }
        });
        // invalidateOptionsMenu on both open and close makes the options menu rebuild for the new
        // drawer state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open_with, R.string.close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Log.d("", "onDrawerClosed: " + getTitle());
                invalidateOptionsMenu();
            }
        };
        // Added beside the DrawerLocker, which keeps turning the arrow.
        drawerLayout.addDrawerListener(drawerToggle);
        // The header is inflated inside the NavigationView, so its views are looked up there
        // rather than in the activity layout.
        View header = navigationView.getHeaderView(0);
        CustomTextView appNameView = (CustomTextView) header.findViewById(R.id.app);
        CustomTextView versionView = (CustomTextView) header.findViewById(R.id.ver);
        ImageView rate;
        plusOneButton = (PlusOneButton) header.findViewById(R.id.plus);
        String appUrl = "https://market.android.com/details?id=" + App.appContext.getPackageName();
        if (plusOneButton != null) {
            plusOneButton.initialize(appUrl, 988);
        }
        if (appNameView != null)
            appNameView.setText(getResources().getString(R.string.name));
        // The rate button is wired only from API 15 on; on older versions tapping it does nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rate = (ImageView) header.findViewById(R.id.btn_rate);
            rate.setClickable(true);
            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPlayStore();
                }
            });
        }
        PackageManager manager = getPackageManager();
        if (versionView != null) {
            try {
                PackageInfo pInfo = manager.getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                // The text is "Version" joined directly to versionName, with nothing between them.
                versionView.setText("Version" + version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        //calling sync state is necessary or else your hamburger icon wont show up
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the sync until the drawer has been laid out, so the icon matches
                // the drawer's actual state.
                drawerToggle.syncState();
            }
        });
    }

    /**
     * Tries the store app's market: link first, then the web store page when no app handles it. It
     * uses the activity field, so setUpDrawer must have run.
     */
    public void openPlayStore() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));

        }
    }

    /**
     * Sends plain text through a chooser; like openPlayStore, it needs the activity field set by
     * setUpDrawer.
     */
    public void shareText(String message) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        String shareSubject = App.appContext.getResources().getString(R.string.share);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        String chooser = activity.getResources().getString(R.string.share);
        activity.startActivity(Intent.createChooser(intent, chooser));
    }


    /**
     * This method overrides nothing. Only a view whose id is android.R.id.home opens the drawer,
     * and other ids do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.START);
                break;
        }
    }


    /**
     * Flips the arrow only near the ends of the slide (offset at least 0.995 or at most 0.005) and
     * keeps the flip unchanged in between, while the offset itself is passed on every call. For
     * example, opening past 0.995 flips the arrow, and on closing it stays flipped until the
     * offset drops to 0.005.
     */
    class DrawerLocker implements DrawerLayout.DrawerListener {
        private boolean drawerLocked;
        private float slideOffset;


        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            this.slideOffset = slideOffset;
            if (slideOffset >= .995) {
                drawerLocked = true;
                drawerArrowDrawable.setFlip(drawerLocked);
            } else if (slideOffset <= .005) {
                drawerLocked = false;
                drawerArrowDrawable.setFlip(drawerLocked);
            }
            drawerArrowDrawable.setOffset(this.slideOffset);
        }

        @Override
        public void onDrawerOpened(View drawerView) {

        }

        @Override
        public void onDrawerClosed(View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    }

}
