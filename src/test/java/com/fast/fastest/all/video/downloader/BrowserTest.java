/*
 * Robolectric tests of the browser activity Start, driven as a user would. They cover the
 * search-engine choice rewriting the generated home page, tab switching and closing, back
 * navigation and the local tube page, clearing history, state surviving recreation, and the
 * drawer's screens and activities. Before each test, the setup hook resets the preferences
 * singleton, builds and sets up Start, and drains the main looper. Helpers then reach dialogs
 * through ShadowDialog, tab rows through the tab adapter, and generated pages in the files
 * directory.
 */
package com.fast.fastest.all.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fast.fastest.all.video.downloader.fragments.BookmarkFragment;
import com.fast.fastest.all.video.downloader.fragments.HistoryFragment;
import com.fast.fastest.all.video.downloader.helper.HistoryProvider;
import com.fast.fastest.all.video.downloader.helper.MyIntents;
import com.fast.fastest.all.video.downloader.helper.PreferenceManager;
import com.fast.fastest.all.video.downloader.helper.constants.Constants;
import com.fast.fastest.all.video.downloader.helper.constants.TubePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The browser screen Start (Web) as a person uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * Kept so a test can drive later lifecycle steps, such as recreate, after setup.
     */
    private ActivityController<Start> controller;
    private Start start;

    @Before
    public void startBrowser() {
        // A real process creates App once; each test here has a new App, so drop the old settings object.
        ReflectionHelpers.setStaticField(PreferenceManager.class, "instance", null);
        controller = Robolectric.buildActivity(Start.class).setup();
        start = controller.get();
        // Drains the work posted during setup, so each test begins with the first tab already
        // loaded.
        idle();
    }

    @Test
    public void searchEngineDialogRebuildsHomePage() throws Exception {
        // The stored engine (Google by default) is the search form's target.
        assertTrue(homePage().contains("window.location.href = \"" + Constants.searchEngineUrls[0] + "\""));

        // Options menu "Search engine", pick Bing, OK.
        AlertDialog engines = openEngineDialog();
        ListView list = engines.getListView();
        // List order matters: item 0 is Custom URL and item 2 is Bing. The click passes the same
        // index as both position and id.
        assertEquals("Custom URL", list.getAdapter().getItem(0));
        assertEquals("Bing", list.getAdapter().getItem(2));
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        engines.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(engines.isShowing());
        // After OK, the stored search URL changes and the home page is rewritten with it, so the
        // Google target is gone.
        assertEquals("https://www.bing.com/search?q=", start.preferences.getSearchUrl());
        String page = homePage();
        assertTrue(page.contains("window.location.href = \"https://www.bing.com/search?q=\""));
        assertFalse(page.contains("google.com/search"));

        // Item 0 opens the custom URL dialog; the typed URL is stored and used.
        engines = openEngineDialog();
        list = engines.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The custom dialog is a second dialog on top of the engine list, which stays open until
        // its own OK is pressed.
        AlertDialog custom = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotEquals(engines, custom);
        // The input is found by walking the dialog's view tree for the first EditText.
        findEditText(custom.getWindow().getDecorView()).setText("https://search.example.org/?q=");
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        engines.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Choosing custom stores index 0 together with the typed URL, and pendingUrl holds the
        // same URL.
        assertEquals(0, start.preferences.getSearch());
        assertEquals("https://search.example.org/?q=", start.preferences.getSearchUrl());
        assertEquals("https://search.example.org/?q=", start.pendingUrl);
        assertTrue(homePage().contains("window.location.href = \"https://search.example.org/?q=\""));
    }

    @Test
    public void tabsHistoryAndTubePage() {
        WebView first = start.currentTab.getWebView();
        String home = shadowOf(first).getLastLoadedUrl();
        // The title callback names the tab, and that title is shown in the tab's row of the tab
        // list.
        shadowOf(first).getWebChromeClient().onReceivedTitle(first, "First page");

        // The new-tab control opens a second tab on the home page, shown in the container.
        start.findViewById(R.id.button_new_tab).performClick();
        assertEquals(2, start.webViews.size());
        WebView second = start.currentTab.getWebView();
        assertNotEquals(first, second);
        // A new tab starts on the same home page file as the first tab.
        assertEquals(home, shadowOf(second).getLastLoadedUrl());
        assertEquals(second, start.container.getChildAt(0));
        shadowOf(second).getWebChromeClient().onReceivedTitle(second, "Second page");
        assertEquals("First page", tabTitle(0));
        assertEquals("Second page", tabTitle(1));

        // Tapping a row of the tab list switches to that tab, and the toolbar shows its URL.
        shadowOf(second).getWebViewClient().onPageStarted(second, "https://example.org/second", null);
        assertEquals("https://example.org/second", start.toolbar.getSubtitle());
        start.tabs.performItemClick(tabRow(0), 0, 0);
        assertEquals(first, start.currentTab.getWebView());
        assertEquals(first, start.container.getChildAt(0));
        assertEquals(home, start.toolbar.getSubtitle());

        // Back goes back in the tab's own history; with none left the task goes to the background.
        shadowOf(first).pushEntryToHistory("https://example.org/a");
        shadowOf(first).pushEntryToHistory("https://example.org/b");
        // With two pushed entries, the first back goes to a. The second back has nothing left, and
        // isFinishing shows the activity was not closed.
        start.onBackPressed();
        assertEquals("https://example.org/a", first.getUrl());
        start.onBackPressed();
        assertFalse(start.isFinishing());

        // A youtube URL starting in the tab is replaced by the local tube page.
        shadowOf(first).getWebViewClient().onPageStarted(first, "https://example.org/c", null);
        idle();
        // For a non-youtube URL the last loaded page stays the home page, so nothing is swapped
        // in.
        assertEquals(home, shadowOf(first).getLastLoadedUrl());
        shadowOf(first).getWebViewClient().onPageStarted(first, "https://m.youtube.com/watch?v=1", null);
        idle();
        File tube = new File(start.getFilesDir(), "tube.html");
        // The youtube start loads tube.html from the files directory instead, and its text begins
        // with TubePage.HEAD.
        assertEquals("file://" + tube, shadowOf(first).getLastLoadedUrl());
        assertTrue(read(tube).startsWith(TubePage.HEAD));

        // A row's close control closes its tab; the other one stays current.
        tabRow(1).findViewById(R.id.delete).performClick();
        assertEquals(1, start.webViews.size());
        assertEquals(1, start.tabs.getAdapter().getCount());
        assertEquals(first, start.currentTab.getWebView());
    }

    @Test
    public void clearHistoryAndRecreate() {
        WebView web = start.currentTab.getWebView();
        // Each pushed entry is followed by a title callback, which writes a history row, so two
        // pairs give two rows.
        shadowOf(web).pushEntryToHistory("https://example.org/a");
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page A");
        shadowOf(web).pushEntryToHistory("https://example.org/b");
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page B");
        assertEquals(2, historyCount());

        // Cancel keeps the history, OK empties the provider and the tab's back list.
        assertTrue(shadowOf(start).clickMenuItem(R.id.clear_history));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button clears nothing, neither in the provider nor in the tab's back list.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, historyCount());
        assertTrue(web.canGoBack());
        assertTrue(shadowOf(start).clickMenuItem(R.id.clear_history));
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // After the positive button and idling, both the provider and the WebView's back list must
        // be empty.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertEquals(0, historyCount());
        assertFalse(web.canGoBack());

        // A second tab, then the activity is recreated: both tabs come back with their URLs.
        start.findViewById(R.id.button_new_tab).performClick();
        // loadUrl goes to the current tab, which is now the second one.
        start.loadUrl("https://example.org/c");
        // recreate builds a new Start from the saved state. Tab 0 comes back on b, its URL before
        // clearing, and tab 1 on c.
        controller.recreate();
        Start again = controller.get();
        assertNotEquals(start, again);
        assertEquals(2, again.webViews.size());
        assertEquals("https://example.org/b", again.webViews.get(0).getCurrentUrl());
        assertEquals("https://example.org/c", again.webViews.get(1).getCurrentUrl());
        assertEquals(2, again.tabs.getAdapter().getCount());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        // Download, bookmarks, history and home swap views inside Start, while the add and
        // settings items start other activities.
        drawerItem(R.id.download);
        assertEquals(View.VISIBLE, start.download_relative.getVisibility());
        assertEquals(View.GONE, start.container.getVisibility());
        drawerItem(R.id.bookmarks);
        assertTrue(start.getSupportFragmentManager().findFragmentById(R.id.fragments) instanceof BookmarkFragment);
        assertEquals(View.GONE, start.download_relative.getVisibility());
        drawerItem(R.id.history);
        assertTrue(start.getSupportFragmentManager().findFragmentById(R.id.fragments) instanceof HistoryFragment);
        assertEquals(View.VISIBLE, start.findViewById(R.id.fragments).getVisibility());
        drawerItem(R.id.home);
        assertEquals(View.VISIBLE, start.container.getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.fragments).getVisibility());

        drawerItem(R.id.add);
        // getNextStartedActivity pops the recorded intent, so each check sees only the intent from
        // the item just tapped.
        assertEquals(DownloadView.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        drawerItem(R.id.settings);
        Intent settings = shadowOf(start).getNextStartedActivity();
        assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra(MyIntents.OPEN_SETTINGS, false));
    }

    private void drawerItem(int id) {
        // performIdentifierAction returns true only when the item was handled; idling then lets
        // the posted view and fragment work finish.
        assertTrue(start.navigationView.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private AlertDialog openEngineDialog() {
        // Opens the engine dialog from the options menu and takes the latest dialog shown to be
        // that dialog.
        assertTrue(shadowOf(start).clickMenuItem(R.id.search_engine));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String homePage() {
        String url = shadowOf(start.currentTab.getWebView()).getLastLoadedUrl();
        // Fails unless the current tab loaded a file URL ending in /home.html; the file path is
        // what follows the scheme prefix.
        assertTrue(url, url.startsWith("file://") && url.endsWith("/home.html"));
        return read(new File(url.substring("file://".length())));
    }

    private View tabRow(int position) {
        // Builds a fresh row view from the tab adapter, with no recycled view, so it reflects the
        // adapter's current data.
        return start.tabs.getAdapter().getView(position, null, start.tabs);
    }

    private String tabTitle(int position) {
        return ((TextView) tabRow(position).findViewById(R.id.title)).getText().toString();
    }

    private int historyCount() {
        // Counts history rows through the activity's resolver; the finally block closes the cursor
        // even if getCount throws.
        Cursor cursor = start.getContentResolver().query(HistoryProvider.historyUri, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(Paths.get(file.getPath())), "UTF-8");
        } catch (Exception e) {
            // Any read error becomes an AssertionError, so the calling test fails with the cause
            // attached.
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
