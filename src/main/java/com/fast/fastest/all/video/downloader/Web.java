/*
 * Keeps the open tabs in webViews, with currentTab's WebView as the only child of container.
 * newTab, switchTab and closeTab keep that list, container and the drawer's tab list in step; each
 * ends in updateTabs, which refreshes the adapter and the toolbar subtitle. The content area shows
 * one of three panes: the browser container, download_relative or the fragments frame. showBrowser
 * resets to the browser before the other show methods hide it. As each tab's WebController, this
 * activity receives page events through updateUrl, updateProgress, updateHistory and onLongPress,
 * and saveTabs and onCreate carry the tab URLs across launches as a JSON array.
 */
package com.fast.fastest.all.video.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fast.fastest.all.video.downloader.down.BrowserDownloadListener;
import com.fast.fastest.all.video.downloader.down.DownloadActivity;
import com.fast.fastest.all.video.downloader.fragments.BookmarkFragment;
import com.fast.fastest.all.video.downloader.fragments.HistoryFragment;
import com.fast.fastest.all.video.downloader.helper.HistoryProvider;
import com.fast.fastest.all.video.downloader.helper.MyIntents;
import com.fast.fastest.all.video.downloader.helper.PreferenceManager;
import com.fast.fastest.all.video.downloader.helper.util.Util;
import com.fast.fastest.all.video.downloader.view.webview.AppWebView;
import com.fast.fastest.all.video.downloader.view.webview.WebController;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import butterknife.ButterKnife;

/**
 * The browser: tabs of AppWebView in container, the tab list in the right drawer, the downloads
 * list of DownloadActivity and the bookmark and history screens over the same layout.
 */
public class Web extends DownloadActivity implements WebController, View.OnClickListener {

    // Bound by Web$$ViewBinder.
    Toolbar toolbar;
    ProgressBar progressView;
    LinearLayout toolbarLayout;
    FrameLayout container;
    TextView fab;
    LinearLayout ui;
    TextView btnBookmarks;
    TextView btnDownloads;
    TextView btnSettings;
    RelativeLayout layoutOverflow;
    LinearLayout lowerControlBar;
    NavigationView navigationView;
    ImageView btn_download;
    FrameLayout button_download;
    NavigationView navigationViewRight;
    DrawerLayout drawer;
    RelativeLayout tabsLayout;
    RelativeLayout download_relative;
    ListView tabs;

    /**
     * Cleared each time the search engine dialog opens.
     */
    public String pendingUrl = "";
    public PreferenceManager preferences;
    /**
     * Backs tabAdapter directly, in opening order; changes to it appear in the drawer only after
     * notifyDataSetChanged through restoreTabs.
     */
    final ArrayList<AppWebView> webViews = new ArrayList<>();
    /**
     * Set only by switchTab; onCreate always opens at least one tab, so it is non-null once
     * creation ends.
     */
    AppWebView currentTab;
    ArrayAdapter<AppWebView> tabAdapter;

    /**
     * Shows the count of waiting downloads that App.broadcastProgress sends.
     */
    private final BroadcastReceiver countReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a count shows 0.
            fab.setText(String.valueOf(intent.getIntExtra(MyIntents.COUNT, 0)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Binding must follow setContentView, so that the fields find views in the inflated
        // layout.
        ButterKnife.bind(this);
        setUpDrawer(this);
        // Base's drawer toggle would replace the DrawerArrowDrawable that Base set on the toolbar.
        Base base = this;
        base.drawerToggle.setHomeAsUpIndicator(toolbar.getNavigationIcon());
        base.drawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        // Assigned before the saved tabs are read below, since that reads getMemory through it.
        preferences = PreferenceManager.get();

        btnBookmarks.setOnClickListener(this);
        btnDownloads.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        button_download.setOnClickListener(this);
        findViewById(R.id.button_tabs).setOnClickListener(this);
        findViewById(R.id.button_new_tab).setOnClickListener(this);

        tabAdapter = new ArrayAdapter<AppWebView>(this, R.layout.tab_item, webViews) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Rows are recycled, so the delete listener is set again on every call, and it
                // always closes the tab now shown in that row.
                if (view == null) {
                    view = LayoutInflater.from(Web.this).inflate(R.layout.tab_item, parent, false);
                }
                final AppWebView tab = getItem(position);
                ((TextView) view.findViewById(R.id.title)).setText(tab.getTitleText());
                ((ImageView) view.findViewById(R.id.icon)).setImageBitmap(tab.getTitleIcon());
                view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeTab(tab);
                    }
                });
                return view;
            }
        };
        tabs.setAdapter(tabAdapter);
        tabs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match webViews indexes because the adapter is built on that same list.
                switchTab(webViews.get(position));
                drawer.closeDrawers();
            }
        });

        // The tabs saveTabs stored, else one tab on the home page.
        try {
            // For example, a stored ["a","b"] opens two tabs, and b ends up current because each
            // newTab switches to its tab. Text that is not a JSON array of strings throws; the
            // exception is logged, and any tabs already opened stay open.
            JSONArray saved = new JSONArray(preferences.getMemory());
            for (int i = 0; i < saved.length(); i++) {
                newTab(saved.getString(i));
            }
        } catch (JSONException e) {
            AppConfig.logInfo("no saved tabs " + e);
        }
        // An empty or unreadable store still leaves one tab open.
        if (webViews.isEmpty()) {
            newTab(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings may have changed while another screen was in front.
        for (AppWebView tab : webViews) {
            // Runs on every resume, since preferences may have changed while another screen was in
            // front.
            tab.applySettings(this);
        }
        // Registered on resume and removed on pause, so counts sent while another screen is in
        // front are not received here.
        LocalBroadcastManager.getInstance(App.appContext).registerReceiver(countReceiver, new IntentFilter(MyIntents.MAIN_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(App.appContext).unregisterReceiver(countReceiver);
    }

    public void newTab(String url) {
        // Creating the tab does not show it; switchTab below attaches its WebView.
        AppWebView tab = new AppWebView(this, url);
        webViews.add(tab);
        switchTab(tab);
    }

    public void switchTab(AppWebView tab) {
        currentTab = tab;
        // Only one WebView is attached at a time; the others stay in webViews, detached but alive.
        container.removeAllViews();
        container.addView(tab.getWebView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        updateUrl(tab.getCurrentUrl(), true);
        updateTabs();
    }

    public void closeTab(AppWebView tab) {
        // The tab leaves the list before its WebView is destroyed, so the refreshed list never
        // shows a destroyed tab.
        webViews.remove(tab);
        tab.destroyWebView();
        // Closing the last tab opens a fresh one. Closing the current tab moves to the most
        // recently opened one left. Closing any other tab only refreshes the list.
        if (webViews.isEmpty()) {
            newTab(null);
        } else if (tab == currentTab) {
            switchTab(webViews.get(webViews.size() - 1));
        } else {
            updateTabs();
        }
    }

    /**
     * Stores the URLs of the open tabs, which onCreate opens again.
     */
    public void saveTabs() {
        JSONArray urls = new JSONArray();
        for (AppWebView tab : webViews) {
            // A tab with no URL yet is skipped, so three tabs with one unloaded store an array of
            // two.
            if (tab.getCurrentUrl() != null) {
                urls.put(tab.getCurrentUrl());
            }
        }
        // Replaces the whole stored list each time.
        preferences.setMemory(urls.toString());
    }

    /**
     * Rebuilds the tab list from the open tabs.
     */
    public void restoreTabs() {
        tabAdapter.notifyDataSetChanged();
    }

    public synchronized void updateToolbar() {
        restoreTabs();
        if (currentTab != null) {
            toolbar.setSubtitle(currentTab.getCurrentUrl());
        }
    }

    public void loadUrl(String url) {
        currentTab.loadUrl(url);
    }

    public void showBrowser() {
        findViewById(R.id.fragments).setVisibility(View.GONE);
        download_relative.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    public void showDownloads() {
        // showBrowser first hides the fragments frame, then container is swapped for the downloads
        // list.
        showBrowser();
        container.setVisibility(View.GONE);
        download_relative.setVisibility(View.VISIBLE);
        refreshList();
        // Checked after refreshList, so the empty text reflects the freshly loaded items.
        findViewById(R.id.empty).setVisibility(itemList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void showBookmarks() {
        showFragment(new BookmarkFragment());
    }

    public void showHistory() {
        showFragment(new HistoryFragment());
    }

    private void showFragment(android.support.v4.app.Fragment fragment) {
        showBrowser();
        container.setVisibility(View.GONE);
        findViewById(R.id.fragments).setVisibility(View.VISIBLE);
        // Also called from onNewIntent, which may come after the state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragments, fragment)
                .commitAllowingStateLoss();
    }

    public void handleIntent(Intent intent) {
        // The flags are tested in this order and the first set one wins; an intent with none
        // leaves the screen as it is.
        if (intent.getBooleanExtra("downloads", false)) {
            showDownloads();
        } else if (intent.getBooleanExtra(MyIntents.OPEN_BOOKMARKS, false)) {
            showBookmarks();
        } else if (intent.getBooleanExtra(MyIntents.OPEN_HISTORY, false)) {
            showHistory();
        }
    }

    /**
     * Hook for the pages a tab visits; Start stores them in the history provider.
     */
    public void addHistory(String title, String url) {
        AppConfig.logInfo("visited " + url);
    }

    /**
     * Whether back may finish this screen once the current tab has no page to go back to.
     */
    public boolean canGoBack() {
        return true;
    }

    public void closeActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes a drawer, then returns from downloads, bookmarks or history to the
        // browser, then steps back in the tab's history. Only after that does it leave the screen.
        if (drawer.isDrawerOpen(GravityCompat.START) || drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawers();
        } else if (container.getVisibility() != View.VISIBLE) {
            showBrowser();
        } else if (currentTab != null && currentTab.canGoBack()) {
            currentTab.goBack();
        } else if (canGoBack()) {
            super.onBackPressed();
        } else {
            closeActivity();
        }
    }

    /**
     * The browser itself needs no permission; Start asks for storage.
     */
    public void checkStoragePermission() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_bookmarks:
                showBookmarks();
                break;
            case R.id.button_downloads:
            case R.id.fab_download:
                showDownloads();
                break;
            case R.id.button_settings:
                Intent intent = new Intent(this, Settings.class);
                intent.putExtra(MyIntents.OPEN_SETTINGS, true);
                startActivity(intent);
                break;
            case R.id.button_tabs:
                drawer.openDrawer(GravityCompat.END);
                break;
            case R.id.button_new_tab:
                newTab(null);
                showBrowser();
                break;
            default:
                // Any other id goes to the superclass's onClick.
                super.onClick(view);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search_engine:
                showSearchEngineDialog();
                return true;
            case R.id.clear_history:
                // The listener gets this activity through its web field instead of a constructor
                // argument.
                CancelAndClearClickListener clear = new CancelAndClearClickListener();
                clear.web = this;
                new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                        .setTitle(R.string.clear_history_title)
                        .setMessage(R.string.clear_history_desc)
                        .setNegativeButton(android.R.string.cancel, new CancelClickListener())
                        .setPositiveButton(android.R.string.ok, clear)
                        .show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSearchEngineDialog() {
        pendingUrl = "";
        SearchEngineClickListener choice = new SearchEngineClickListener();
        choice.web = this;
        DefaultUrlClickListener ok = new DefaultUrlClickListener();
        ok.web = this;
        // The dialog opens with the stored search choice already selected; choice receives each
        // selected index.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(R.string.search_engine)
                .setSingleChoiceItems(R.array.search_engines, preferences.getSearch(), choice)
                .setPositiveButton(android.R.string.ok, ok)
                .create();
        // Runs however the dialog closes, by OK, back or a tap outside, so the home page always
        // matches the choice that was stored.
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialogInterface) {
                rebuildHomePage();
            }
        });
        dialog.show();
    }

    public void showCustomUrlDialog() {
        final EditText input = new EditText(this);
        input.setHint(R.string.string_url);
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(R.string.custom_url)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // The typed text becomes the search URL, and the search choice is set to 0
                        // along with it.
                        preferences.setSearchUrl(input.getText().toString());
                        preferences.setSearch(0);
                        rebuildHomePage();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new CancelClickListener())
                .show();
    }

    /**
     * Writes the home page again with the chosen search engine, and reloads it where it is shown.
     */
    private void rebuildHomePage() {
        // Only the current tab is reloaded, and only when it is showing the home page; other tabs
        // keep the page they have.
        String home = currentTab.buildHomePage();
        if (home.equals(currentTab.getCurrentUrl())) {
            currentTab.loadUrl(home);
        }
    }

    public void clearHistory() {
        // A null selection deletes every history row. The WebViews' own back and forward lists are
        // cleared below, one tab at a time.
        getContentResolver().delete(HistoryProvider.historyUri, null, null);
        Util.clearHistory(this);
        for (AppWebView tab : webViews) {
            tab.getWebView().clearHistory();
        }
    }

    @Override
    public void openBookmarkPage(WebView view) {
        showBookmarks();
    }

    @Override
    public void updateUrl(String url, boolean isLoaded) {
        // isLoaded is ignored; every report replaces the subtitle.
        toolbar.setSubtitle(url);
    }

    @Override
    public void updateTabs() {
        updateToolbar();
    }

    @Override
    public void showActionBar() {
        getSupportActionBar().show();
    }

    @Override
    public void hideActionBar() {
        getSupportActionBar().hide();
    }

    @Override
    public boolean isIncognito() {
        return false;
    }

    @Override
    public void updateProgress(int progress) {
        progressView.setProgress(progress);
        // A progress of 100 or more hides the bar; any lower value shows it.
        progressView.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateHistory(String title, String url) {
        addHistory(title, url);
    }

    /**
     * Sends the link or image under the finger to DownloadView.
     */
    @Override
    public void onLongPress() {
        // The hit test describes the element most recently touched in the current tab.
        WebView.HitTestResult result = currentTab.getWebView().getHitTestResult();
        // Only links, linked images and images with a URL in getExtra go on; other touches do
        // nothing.
        if (result != null && result.getExtra() != null && (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
                || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                || result.getType() == WebView.HitTestResult.IMAGE_TYPE)) {
            // Only the URL is passed; the other arguments are null and 0.
            new BrowserDownloadListener(this).onDownloadStart(result.getExtra(), null, null, null, 0);
        }
    }
}
