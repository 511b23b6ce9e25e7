/*
 * Runs the download flow end to end. A URL typed into DownloadView yields a service intent, serve
 * runs DownloadService on it, and the file comes from LocalServer into App's download folder. The
 * tests check Start's list rows, their long-click menus, the JSON records and the notification.
 * Work crosses real threads, so waitFor and the other loops alternate main-looper idling with
 * short sleeps, for up to 20 seconds. The server stalls the first plain /big.mp4 response half way
 * behind a latch, so a download can be paused mid-transfer and resumed by Range request.
 */
package com.fast.fastest.all.video.downloader.down;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fast.fastest.all.video.downloader.App;
import com.fast.fastest.all.video.downloader.DownloadService;
import com.fast.fastest.all.video.downloader.DownloadView;
import com.fast.fastest.all.video.downloader.LocalServer;
import com.fast.fastest.all.video.downloader.R;
import com.fast.fastest.all.video.downloader.Start;
import com.fast.fastest.all.video.downloader.helper.MyIntents;
import com.fast.fastest.all.video.downloader.helper.util.Util;
import com.sun.net.httpserver.HttpExchange;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * 3000000 bytes, so half of it is on disk while the transfer is stalled.
     */
    final byte[] big = bytes(3000000);
    /**
     * Opened by the pause test and always in tearDown, so a handler stalled on it is released at
     * the end of every test.
     */
    final CountDownLatch gate = new CountDownLatch(1);
    /**
     * Written on the server's thread and read by the test thread, hence volatile. It becomes true
     * once any request carries a Range header.
     */
    volatile boolean ranged;
    LocalServer server;
    Application app;
    ActivityController<Start> controller;
    Start web;

    @Before
    public void setUp() throws Exception {
        // the first answer for /big.mp4 stops half way until the gate opens
        server = new LocalServer() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                boolean range = ex.getRequestHeaders().getFirst("Range") != null;
                // The compound assignment keeps the flag true once any request has been ranged.
                ranged |= range;
                // Ranged requests and all other paths go to the plain handler. Only a non-ranged
                // /big.mp4 is stalled.
                if (!ex.getRequestURI().getPath().equals("/big.mp4") || range) {
                    super.handle(ex);
                    return;
                }
                // The full length is announced, but only half is sent and flushed so the client
                // sees progress. The rest follows once the gate opens or 20 s pass.
                ex.sendResponseHeaders(200, big.length);
                OutputStream out = ex.getResponseBody();
                out.write(big, 0, big.length / 2);
                out.flush();
                try {
                    gate.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                out.write(big, big.length / 2, big.length - big.length / 2);
                // Closing the exchange also ends the response stream.
                ex.close();
            }
        };
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(Start.class).setup();
        web = controller.get();
        // The tests read the downloads list, so it is shown first and the looper idled for it to
        // fill.
        web.showDownloads();
        idle();
    }

    @After
    public void tearDown() {
        gate.countDown();
        server.close();
    }

    @Test
    public void typedUrlDownloadsIntoTheListAndNotification() throws Exception {
        byte[] body = bytes(200000);
        server.files.put("/clip.mp4", body);
        serve(typed(server.url("/clip.mp4"), "clip.mp4"));
        // string_download_added is the toast text once the typed URL has been handed to the
        // service.
        assertEquals(app.getString(R.string.string_download_added), ShadowToast.getTextOfLatestToast());

        DownloadItem item = waitFor(server.url("/clip.mp4"), "STATUS_COMPLETED");
        // The saved file, under the typed name, must match the served body byte for byte.
        assertArrayEquals(body, FileUtils.readFileToByteArray(new File(App.getDownloadDir(app), "clip.mp4")));
        View row = row(item);
        assertEquals("clip.mp4", text(row, R.id.name));
        assertEquals(app.getString(R.string.string_completed), text(row, R.id.status));
        // The size column must equal Util.formatFileSize for the body length.
        assertEquals(Util.formatFileSize(body.length, true), text(row, R.id.size));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // Notification 1 counts downloads by status; one completed download reads as 1 followed by
        // the completed label.
        assertEquals("1 " + app.getString(R.string.string_completed), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().trim());
    }

    @Test
    public void pauseResumeFailRedownloadAndWaitingItems() throws Exception {
        // paused in progress, resumed: the file is continued with a Range request and ends whole
        String url = server.url("/big.mp4");
        server.files.put("/big.mp4", big);
        // No name is typed, so the file is named from the URL: big.mp4.
        serve(typed(url, ""));
        File bigFile = new File(App.getDownloadDir(app), "big.mp4");
        // Idles until half the body is on disk, which is where the server stalls, or until 20 s
        // pass, so the pause comes mid-transfer.
        for (long t = System.currentTimeMillis(); bigFile.length() < big.length / 2 && System.currentTimeMillis() - t < 20000; idle()) ;
        menu(waitFor(url, "STATUS_IN_PROGRESS"), R.id.pause_resume);
        DownloadItem paused = waitFor(url, "STATUS_PAUSED");
        // Opening the gate lets the stalled first response end. The resumed request carries a
        // Range header and is served by the plain handler.
        gate.countDown();
        menu(paused, R.id.pause_resume);
        waitFor(url, "STATUS_COMPLETED");
        assertTrue(ranged);
        // Whole and in order after the resume, so the continued part was appended at the right
        // offset.
        assertArrayEquals(big, FileUtils.readFileToByteArray(bigFile));

        // a 404 fails; redownload drops the record and the row and asks the service again
        String missing = server.url("/missing.mp4");
        serve(typed(missing, ""));
        DownloadItem failed = waitFor(missing, "STATUS_FAILED");
        // Cleared so that the next started service is the one the redownload asks for.
        shadowOf(app).clearStartedServices();
        menu(failed, R.id.redown);
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(missing, again.getStringExtra(MyIntents.URL));
        // The failed record is gone before the new download runs.
        assertNull(JsonHelper.getDownload(failed.getId()));
        server.files.put("/missing.mp4", bytes(1000));
        serve(again);
        // The retry is stored under a new id.
        assertNotEquals(failed.getId(), waitFor(missing, "STATUS_COMPLETED").getId());
        assertFalse(web.itemList.contains(failed));

        // without a name, the URL's file names the item once, without its query; the type is the path's end
        String clip = "http://localhost/pics.png/clip.mp4?s=1";
        // queueDownload leaves the item waiting, as the status checked below shows.
        App.queueDownload(clip, null, 0);
        idle();
        DownloadItem named = waitFor(clip, "DATA_STATUS_WAITING");
        assertEquals("clip .mp4 DATA_VIDEO", named.getName() + " " + named.getExtension() + " " + named.getDataType());

        // a waiting item's download control hands it to the service
        App.queueDownload(server.url("/wait.mp4"), "wait", 0);
        idle();
        DownloadItem waiting = waitFor(server.url("/wait.mp4"), "DATA_STATUS_WAITING");
        // The body only has to exist by the time the service runs after the click.
        server.files.put("/wait.mp4", bytes(5000));
        shadowOf(app).clearStartedServices();
        View control = row(waiting).findViewById(R.id.download);
        // The download control is shown for waiting items.
        assertEquals(View.VISIBLE, control.getVisibility());
        control.performClick();
        serve(shadowOf(app).getNextStartedService());
        waitFor(server.url("/wait.mp4"), "STATUS_COMPLETED");
        assertEquals(5000, new File(App.getDownloadDir(app), "wait.mp4").length());
    }

    @Test
    public void removeDeleteRenameInvalidUrlAndRecreate() throws Exception {
        // Three completed downloads of 1000 bytes each.
        DownloadItem a = download("a.mp4"), b = download("b.mp4"), c = download("c.mp4");
        // The removed, deleted and renamed files are all checked in this folder.
        File dir = new File(App.getDownloadDir(app));

        // remove keeps the file, delete drops it
        menu(a, R.id.remove);
        confirm();
        assertFalse(web.itemList.contains(a));
        assertNull(JsonHelper.getDownload(a.getId()));
        assertTrue(new File(dir, "a.mp4").exists());
        menu(b, R.id.delete);
        confirm();
        // The deleted row may leave the list after the click returns, so the list is polled for up
        // to 20 s.
        for (long t = System.currentTimeMillis(); web.itemList.contains(b) && System.currentTimeMillis() - t < 20000; idle()) ;
        assertFalse(web.itemList.contains(b));
        assertNull(JsonHelper.getDownload(b.getId()));
        assertFalse(new File(dir, "b.mp4").exists());

        // rename: the file on disk, the row and the record
        menu(c, R.id.rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("d");
        confirm();
        assertFalse(new File(dir, "c.mp4").exists());
        assertTrue(new File(dir, "d.mp4").exists());
        assertEquals("d.mp4", text(row(c), R.id.name));
        // The record stores the new name without its extension.
        assertEquals("d", JsonHelper.getDownloads().get(0).getName());

        // send hands the file on by a file: URI
        shadowOf(web).clearNextStartedActivities();
        menu(c, R.id.send);
        Intent send = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", stream.getScheme());
        assertEquals("d.mp4", stream.getLastPathSegment());

        // an empty URL stays on the screen
        assertNull(typed("", ""));
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());

        // a recreated screen reads the list back from the records
        controller.recreate();
        web = controller.get();
        idle();
        // Only c, now named d, was left in the records.
        assertEquals(1, web.itemList.size());
        assertEquals("d", ((DownloadItem) web.itemList.get(0)).getName());

        // a closed screen refreshes no more (its minute's refresh would count the waiting items)
        final int[] counts = {0};
        // Counts MAIN_ACTION broadcasts after the screen is destroyed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                counts[0]++;
            }
        }, new IntentFilter(MyIntents.MAIN_ACTION));
        controller.pause().stop().destroy();
        // 61 s of looper time covers a whole minute of scheduled refreshes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(0, counts[0]);
    }

    @Test
    public void jsonRecords() throws InterruptedException {
        // 512 of 2048 bytes gives progress 25. The path /dl/x.mp4 splits into folder /dl, name x
        // and extension .mp4.
        JsonHelper.saveDownload(7, "http://h/x.mp4", "", "", "DATA_VIDEO", "/dl/x.mp4", "STATUS_PAUSED", 512, 2048);
        DownloadItem item = JsonHelper.getDownloads().get(0);
        assertEquals("/dl x .mp4", item.getPath() + " " + item.getName() + " " + item.getExtension());
        assertEquals(25, item.getProgress());
        assertEquals("STATUS_PAUSED", item.getStatus());
        // the text is searched for a URL before it is offered again (ADD_WAIT, sendWaitingLinks)
        assertTrue(JsonHelper.readDownloadsJson().contains("http://h/x.mp4"));
        // a record saved with nulls (dash, status) is read back and the others kept; the list takes
        // the one without status, and it can be removed
        JsonHelper.saveDownload(8, "http://h/y.mp4", null, null, "DATA_VIDEO", "/dl/y.mp4", null, 0, 0);
        assertEquals(2, JsonHelper.getDownloads().size());
        web.refreshList();
        // The listed instance equal to the second record is the one that gets removed.
        DownloadItem noStatus = (DownloadItem) web.itemList.get(web.itemList.indexOf(JsonHelper.getDownloads().get(1)));
        assertNull(noStatus.getStatus());
        web.removeItem(noStatus);
        confirm();
        assertFalse(web.itemList.contains(noStatus));
        assertNull(JsonHelper.getDownload(8));
        JsonHelper.removeDownload(7);
        assertTrue(JsonHelper.getDownloads().isEmpty());
        // Unparsable text in the data file reads as an empty list rather than an error.
        Util.writeToFile(App.dataFile, "{not json");
        assertTrue(JsonHelper.getDownloads().isEmpty());
    }

    private DownloadItem download(String name) throws Exception {
        server.files.put("/" + name, bytes(1000));
        serve(typed(server.url("/" + name), ""));
        return waitFor(server.url("/" + name), "STATUS_COMPLETED");
    }

    // types the URL in DownloadView: the service intent it sent; it closes unless the URL is empty
    private Intent typed(String url, String name) {
        // Cleared so that getNextStartedService returns this view's intent.
        shadowOf(app).clearStartedServices();
        DownloadView view = Robolectric.buildActivity(DownloadView.class).setup().get();
        ((EditText) view.findViewById(R.id.url)).setText(url);
        ((EditText) view.findViewById(R.id.name)).setText(name);
        view.findViewById(R.id.download).performClick();
        // DownloadView finishes only for a non-empty URL.
        assertEquals(!url.isEmpty(), view.isFinishing());
        return shadowOf(app).getNextStartedService();
    }

    private void serve(Intent intent) throws InterruptedException {
        // The service gets the intent once, with flags 0 and start id 1. Idling then runs whatever
        // it posted to the main thread.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        idle();
    }

    // the listed item of that URL and status, waited for
    private DownloadItem waitFor(String url, String status) throws InterruptedException {
        // Each round idles the main looper and sleeps 2 ms, so both background progress and UI
        // updates move on. After 20 s it fails, naming the URL and status.
        for (long t = System.currentTimeMillis(); System.currentTimeMillis() - t < 20000; idle()) {
            for (Object o : web.itemList) {
                DownloadItem item = (DownloadItem) o;
                if (item.getUrl().equals(url) && status.equals(item.getStatus())) return item;
            }
        }
        throw new AssertionError(url + " never " + status);
    }

    private View row(DownloadItem item) {
        RecyclerView list = (RecyclerView) web.findViewById(R.id.recycler);
        // Measuring and laying out by hand, 480 by 4000 px, binds the rows so the view holder for
        // the item's position can be found.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(web.itemList.indexOf(item)).itemView;
    }

    // long click the item's row and pick the action in its menu
    private void menu(DownloadItem item, int action) throws InterruptedException {
        row(item).performLongClick();
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            // The grid holds the bottom sheet's menu items; every entry with the wanted id is
            // clicked.
            if (((MenuItem) grid.getItemAtPosition(i)).getItemId() == action) grid.performItemClick(null, i, 0);
        }
        idle();
    }

    private void confirm() throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The 2 ms sleep gives background threads a turn between looper runs.
        Thread.sleep(2);
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Seeded with n, so a given length always yields the same bytes.
        new Random(n).nextBytes(b);
        return b;
    }
}
