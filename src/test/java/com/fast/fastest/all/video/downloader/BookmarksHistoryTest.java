/*
 * Robolectric tests of the bookmark and history screens inside Start, and of the two content
 * providers behind them. The first test drives the UI: each step opens or changes a list, then
 * calls rows to poll until the list settles at the expected size, because the loaders deliver
 * results off the main thread. Provider row counts are cross-checked through the resolver. The
 * second test calls the providers directly, covering the seeded rows, Uris with an id, refused
 * Uris, the history search and database upgrades. Both tests share the resolver taken in setUp.
 */
package com.fast.fastest.all.video.downloader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fast.fastest.all.video.downloader.helper.BookmarkProvider;
import com.fast.fastest.all.video.downloader.helper.HistoryProvider;
import com.fast.fastest.all.video.downloader.model.History;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookmarksHistoryTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Taken from the application context, so queries reach the same providers that the
        // activity reads and writes.
        resolver = App.appContext.getContentResolver();
    }

    /** Idles the looper (the loaders run on their own threads) until the list has n rows. */
    private RecyclerView rows(Start start, int n) {
        // A ten-second wall-clock limit; without it, a wrong expected count would loop forever
        // instead of failing.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = (RecyclerView) start.findViewById(R.id.fragments).findViewById(R.id.recycler);
            // The list is measured and laid out by hand each round so it attaches child views for
            // the adapter's current data. The 4000 px height leaves room for every row used in
            // these tests, so the child count can equal the item count.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            // Both counts must match, because the adapter may already hold n items before the
            // laid-out children catch up, and the helpers read the children.
            if (list.getChildCount() == n && list.getAdapter().getItemCount() == n) {
                return list;
            }
            if (System.currentTimeMillis() > end) {
                fail("list has " + list.getChildCount() + " rows, expected " + n);
            }
        }
    }

    /**
     * Reads the TextView with the given id from each laid-out row, in child order; rows that are
     * not laid out are left out.
     */
    private List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /**
     * Counts all rows at a Uri straight from the provider, bypassing the UI, and closes the cursor
     * before returning.
     */
    private int count(Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private void addBookmark(String url, String title) {
        // Fills the latest dialog, which must be the add-bookmark dialog the caller already
        // opened: the URL goes in field edit and the title in field add, then ok is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText(url);
        ((EditText) dialog.findViewById(R.id.add)).setText(title);
        dialog.findViewById(R.id.ok).performClick();
    }

    private void visit(WebView webView, String url, String title) {
        webView.loadUrl(url);
        // Mimics a page visit. The shadow records the load, and the chrome client's title callback
        // is the step that files the visit in History.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
    }

    @Test
    public void bookmarksAndHistoryInTheBrowser() {
        ActivityController<Start> controller = Robolectric.buildActivity(Start.class).setup();
        Start start = controller.get();
        WebView webView = start.currentTab.getWebView();

        // Bookmarks from the lower bar: the nine seeds, each tile named by its domain. They stay
        // when the screen is stopped and started again (the loader hands its cursor over again).
        start.findViewById(R.id.button_bookmarks).performClick();
        rows(start, 9);
        controller.pause().stop().restart().start().resume();
        RecyclerView list = rows(start, 9);
        assertEquals(View.VISIBLE, start.findViewById(R.id.fragments).getVisibility());
        assertEquals("google.com", texts(list, R.id.title).get(0));

        // Empty and invalid URLs are refused and add nothing.
        start.findViewById(R.id.fragments).findViewById(R.id.add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        addBookmark("", "Empty");
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion sees a new toast, not the one left by the empty URL.
        ShadowToast.reset();
        addBookmark("not a url", "Bad");
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
        // A refused entry leaves the dialog open for another try, and the resolver count shows
        // nothing was stored.
        assertTrue(dialog.isShowing());
        assertEquals(9, count(BookmarkProvider.bookmarkUri));

        addBookmark("https://example.org", "Example");
        // A valid entry closes the dialog. The new tile is appended at index 9, titled with the
        // domain of its URL.
        assertFalse(dialog.isShowing());
        list = rows(start, 10);
        assertEquals("example.org", texts(list, R.id.title).get(9));

        // A long press shows the delete control; it removes that bookmark only.
        View first = list.getChildAt(0);
        assertEquals(View.GONE, first.findViewById(R.id.delete).getVisibility());
        first.performLongClick();
        // rows idles and lays out again so the long-pressed row is rebound and shows its delete
        // control.
        list = rows(start, 10);
        View delete = list.getChildAt(0).findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        list = rows(start, 9);
        assertFalse(texts(list, R.id.title).contains("google.com"));
        assertEquals(9, count(BookmarkProvider.bookmarkUri));

        // A second delete in the same screen takes the tile long-pressed, not a shifted one.
        List<String> before = texts(list, R.id.title);
        // Worked case: long-press rows 1 and 3, then delete row 1. The expected list is the
        // snapshot with index 1 removed, so a delete that used a stale or shifted position would
        // remove a different title and fail.
        list.getChildAt(1).performLongClick();
        list = rows(start, 9);
        // Rows 0 and 2 were not long-pressed; a long press must mark only its own row.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.delete).getVisibility());
        list.getChildAt(3).performLongClick();
        list = rows(start, 9);
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        list = rows(start, 8);
        before.remove(1);
        assertEquals(before, texts(list, R.id.title));
        // The other long-pressed tile, moved up one place, keeps its delete control.
        list.getAdapter().notifyDataSetChanged();
        list = rows(start, 8);
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.delete).getVisibility());
        assertEquals(8, count(BookmarkProvider.bookmarkUri));

        // Tapping a tile opens it in the current tab and shows the browser.
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertEquals("https://example.org", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, start.container.getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.fragments).getVisibility());

        // Visited pages (the tab's title callback) land in History, opened from the drawer.
        visit(webView, "https://one.example.com/", "One");
        visit(webView, "https://two.example.com/", "Two");
        // Two visits give two history rows, checked in the provider before the list is opened.
        assertEquals(2, count(HistoryProvider.historyUri));
        start.navigationView.getMenu().performIdentifierAction(R.id.history, 0);
        rows(start, 2);
        controller.pause().stop().restart().start().resume();
        list = rows(start, 2);
        // Rows are expected in visit order: One at index 0 and Two at index 1.
        assertEquals("One", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("https://two.example.com/", texts(list, R.id.url).get(1));

        // Tapping an entry loads it.
        list.getChildAt(0).performClick();
        assertEquals("https://one.example.com/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, start.container.getVisibility());

        // Deleting one keeps the other.
        start.showHistory();
        list = rows(start, 2);
        // Deleting row 0 (One) leaves Two as the only row, both on screen and in the provider.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        list = rows(start, 1);
        assertEquals("Two", texts(list, R.id.title).get(0));
        assertEquals(1, count(HistoryProvider.historyUri));

        // The fab's clear, confirmed, empties the provider on its own thread and the open list.
        visit(webView, "https://three.example.com/", "Three");
        start.findViewById(R.id.fragments).findViewById(R.id.fab).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Calling rows with 0 waits until the clear, run off the main thread, has reached the
        // list.
        rows(start, 0);
        assertEquals(0, count(HistoryProvider.historyUri));
    }

    @Test
    public void providersRules() {
        // Seeds: nine bookmarks with ids 1..9.
        Cursor c = resolver.query(BookmarkProvider.bookmarkUri, new String[]{"_id", "title"}, null, null, null);
        assertEquals(9, c.getCount());
        // Ids are read in cursor order, so this also checks that the default order runs by id from
        // 1.
        for (int i = 1; c.moveToNext(); i++) {
            assertEquals(i, c.getInt(0));
        }
        c.close();

        // 102: one row by id, for query, update and delete (the id ANDed with the selection).
        Uri three = Uri.withAppendedPath(BookmarkProvider.bookmarkUri, "3");
        c = resolver.query(three, new String[]{"title"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Instagram", c.getString(0));
        assertEquals(1, c.getCount());
        c.close();
        ContentValues values = new ContentValues();
        values.put("title", "Insta");
        // Both the id and the selection apply. Row 3 is not titled Google, so nothing changes;
        // with no selection, the id alone picks one row.
        assertEquals(0, resolver.update(three, values, "title=?", new String[]{"Google"}));
        assertEquals(1, resolver.update(three, values, null, null));
        c = resolver.query(BookmarkProvider.bookmarkUri, null, "title=?", new String[]{"Insta"}, null);
        assertEquals(1, c.getCount());
        c.close();
        // Delete works the same way: after the update the old title no longer matches, and the new
        // one does.
        assertEquals(0, resolver.delete(three, "title=?", new String[]{"Instagram"}));
        assertEquals(1, resolver.delete(three, "title=?", new String[]{"Insta"}));
        assertEquals(8, count(BookmarkProvider.bookmarkUri));

        // 101: the whole table; an insert gets the next id.
        values.put("url", "https://example.org");
        // The seeds used ids 1 to 9 and id 3 was deleted. The insert gets 10, one past the highest
        // id, rather than the freed 3.
        assertEquals(Uri.withAppendedPath(BookmarkProvider.bookmarkUri, "10"), resolver.insert(BookmarkProvider.bookmarkUri, values));
        // On the table Uri the selection is applied as given: ids 1 and 2 remove two rows, leaving
        // 7.
        assertEquals(2, resolver.delete(BookmarkProvider.bookmarkUri, "_id IN (1, 2)", null));
        assertEquals(7, count(BookmarkProvider.bookmarkUri));

        // Unknown Uris (another path, a non-numeric id) are refused by every operation.
        for (Uri uri : new Uri[]{Uri.parse("content://com.fast.fastest.all.video.downloader.bookmark/other"),
                Uri.withAppendedPath(BookmarkProvider.bookmarkUri, "abc")}) {
            // Each operation is tried on its own and counted only on IllegalArgumentException. Any
            // other exception fails the test instead, and a call that does not throw leaves the
            // count short of 4.
            int refused = 0;
            try {
                resolver.query(uri, null, null, null, null);
            } catch (IllegalArgumentException e) {
                refused++;
            }
            try {
                resolver.insert(uri, values);
            } catch (IllegalArgumentException e) {
                refused++;
            }
            try {
                resolver.delete(uri, null, null);
            } catch (IllegalArgumentException e) {
                refused++;
            }
            try {
                resolver.update(uri, values, null, null);
            } catch (IllegalArgumentException e) {
                refused++;
            }
            // The Uri is the assertion message, so a failure names which Uri got through.
            assertEquals(uri.toString(), 4, refused);
        }

        // History starts empty; searchHistory gives at most 5 rows matching title or url.
        assertEquals(0, count(HistoryProvider.historyUri));
        // Seven rows that match "cats" by URL, and one row that matches "dogs" only by title, test
        // both the limit of five and the title match.
        for (int i = 0; i < 7; i++) {
            ContentValues row = new ContentValues();
            row.put("url", "https://cats.example.com/" + i);
            row.put("title", "Page " + i);
            resolver.insert(HistoryProvider.historyUri, row);
        }
        ContentValues dog = new ContentValues();
        dog.put("url", "https://other.example.com/");
        dog.put("title", "Dogs and more");
        resolver.insert(HistoryProvider.historyUri, dog);
        HistoryProvider.DatabaseHelper helper = new HistoryProvider.DatabaseHelper(App.appContext);
        // Seven rows contain cats in their URL, but at most five come back.
        assertEquals(5, helper.searchHistory("cats").size());
        // The upper-case query still finds "Dogs and more", so the match ignores case for this
        // text.
        List<History> byTitle = helper.searchHistory("DOGS");
        assertEquals(1, byTitle.size());
        assertEquals("https://other.example.com/", byTitle.get(0).url);
        // A query naming one page's URL returns that page's row first.
        assertEquals("Page 3", helper.searchHistory("cats.example.com/3").get(0).title);
        assertEquals(0, helper.searchHistory("nothing").size());

        // A raised database version drops each table and makes it anew.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertEquals(0, count(HistoryProvider.historyUri));
        BookmarkProvider.DatabaseHelper bookmarks = new BookmarkProvider.DatabaseHelper(App.appContext);
        // The bookmarks table is made again with its nine seeds, not left empty.
        bookmarks.onUpgrade(bookmarks.getWritableDatabase(), 1, 2);
        assertEquals(9, count(BookmarkProvider.bookmarkUri));
    }
}
