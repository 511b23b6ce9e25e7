/*
 * Drives the app's browser screen under Robolectric against a local HTTP server and checks which
 * video links end up waiting in the downloads list, and that the link parsers keep the right
 * entries. setUp wraps the server so it counts HEAD requests, and hooks RxJava so every scheduled
 * action raises a counter until it finishes. settle and drainTasks use that counter and the
 * AsyncTask queue to wait for background fetches, then idle the main looper so the assertions see
 * what the callbacks posted. Each test fills server.files before it loads pages, and tearDown must
 * reset the global hook and close the server.
 */
package com.fast.fastest.all.video.downloader.view.webview;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.fast.fastest.all.video.downloader.LocalServer;
import com.fast.fastest.all.video.downloader.R;
import com.fast.fastest.all.video.downloader.Start;
import com.fast.fastest.all.video.downloader.down.DownloadItem;
import com.fast.fastest.all.video.downloader.down.DownloadsAdapter;
import com.fast.fastest.all.video.downloader.helper.util.Util;
import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import rx.functions.Action0;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the Android classes and the shadows (shadowOf) that let the test read the
 * WebView's clients, last loaded URL and evaluated JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetectionTest {

    /**
     * Created fresh in setUp for each test; tests put page and video bytes into its files map and
     * build absolute links with url(path).
     */
    private LocalServer server;
    // Rx actions scheduled off the main thread and not yet finished (the page fetch runs in one).
    private final AtomicInteger running = new AtomicInteger();
    // HEAD requests, one for each size lookup.
    private final AtomicInteger heads = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = new LocalServer() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Counted before super.handle, so a HEAD for any path counts, whatever the server
                // then answers.
                if (exchange.getRequestMethod().equals("HEAD")) heads.incrementAndGet();
                super.handle(exchange);
            }
        };
        // The counter goes up when an action is scheduled, not when it starts, so settle can't
        // read zero while a fetch still sits in a scheduler queue.
        RxJavaHooks.setOnScheduleAction(new Func1<Action0, Action0>() {
            @Override
            public Action0 call(final Action0 action) {
                running.incrementAndGet();
                return new Action0() {
                    @Override
                    public void call() {
                        try {
                            action.call();
                        } finally {
                            // In finally so an action that throws still lowers the count;
                            // otherwise settle would wait out its 20 second limit and then fail.
                            running.decrementAndGet();
                        }
                    }
                };
            }
        });
    }

    @After
    public void tearDown() {
        // The hook is global to RxJava; left in place it would go on counting into this test's
        // counter during later tests.
        RxJavaHooks.reset();
        server.close();
    }

    /** Waits for the background fetches, then runs what they posted to the main thread. */
    private void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            // Idles between sleeps because a finished background action may post work to the main
            // thread, and that work may schedule more actions.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (running.get() > 0 && System.currentTimeMillis() < end);
        // A last idle runs what the final action posted after the loop saw zero.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails here when the 20 seconds ran out, instead of letting the test's checks run against
        // half-finished work.
        assertEquals("background fetch still running", 0, running.get());
    }

    /** Waits for the AsyncTasks queued so far (they run one after another). */
    private static void drainTasks() throws InterruptedException, ExecutionException {
        // get() blocks until this empty task has run, and since tasks run one after another, every
        // task queued before it has finished by then.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute().get();
    }

    /** A GET of the URL, as the platform hands it to shouldInterceptRequest. */
    private static WebResourceRequest request(final String url) {
        // Answers as a plain subresource GET: not the main frame, no redirect or gesture, and an
        // empty header map.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void videoLinksOfAFinishedPageWaitInTheDownloadsList() throws Exception {
        // The byte counts are the totals the list must show later: 1500 and 2700.
        server.files.put("/v/one.mp4", new byte[1500]);
        server.files.put("/v/two.mp4", new byte[2700]);
        String page = server.url("/clips.html");
        // The anchors carry absolute links to the two videos on this server.
        server.files.put("/clips.html", ("<html><body><a href=\"" + server.url("/v/one.mp4") + "\">one</a>"
                + "<a href=\"" + server.url("/v/two.mp4") + "\">two</a></body></html>").getBytes("UTF-8"));
        String plain = server.url("/plain.html");
        server.files.put("/plain.html", "<html><body><a href=\"/clips.html\">no video</a></body></html>".getBytes("UTF-8"));

        server.files.put("/media/direct.mp4", new byte[1234]);
        String player = server.url("/player.html");
        // The video tag's relative src is not what adds the item here; the intercepted request
        // below does, before any onPageFinished.
        server.files.put("/player.html", "<html><body><video src=\"/media/direct.mp4\"></video></body></html>".getBytes("UTF-8"));

        // setup() runs the activity through create, start and resume, so the views and the WebView
        // with its clients exist.
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        DownloadsAdapter adapter = (DownloadsAdapter) ((RecyclerView) start.findViewById(R.id.recycler)).getAdapter();
        TextView fab = (TextView) start.findViewById(R.id.fab);
        WebView webView = (WebView) ((FrameLayout) start.findViewById(R.id.frame)).getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A video the shown page requests waits under that page's name; the request is looked at once.
        start.loadUrl(player);
        // The title comes before the request because the item's name starts with it: Player plus
        // the stem direct gives Playerdirect_.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Player");
        client.shouldInterceptRequest(webView, request(server.url("/media/direct.mp4")));
        // Waits for any AsyncTask the interception queued, then the loop settles Rx work until a
        // row shows up or 20 seconds pass.
        drainTasks();
        for (long end = System.currentTimeMillis() + 20000; adapter.getItemCount() == 0 && System.currentTimeMillis() < end; ) {
            settle();
        }
        // One HEAD request: the size 1234 was looked up once for the one intercepted URL.
        assertEquals(1, heads.get());
        assertEquals(1, adapter.getItemCount());
        assertEquals("Playerdirect_", adapter.getItem(0).getName());
        assertEquals(1234, adapter.getItem(0).getTotal());
        assertEquals("1", fab.getText().toString());

        // A finished page hands its HTML to HTMLOUT and keeps its URL.
        client.onPageFinished(webView, player);
        settle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("HTMLOUT.showHTML("));
        // Passing the HTML on must not change the page the WebView reports.
        assertEquals(player, webView.getUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("HTMLOUT") instanceof AppWebView.MyJavaScriptInterface);

        // Starting a new page drops the Player item, so after the Clips page only its two links
        // remain.
        client.onPageStarted(webView, page, null);
        start.loadUrl(page);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Clips");
        client.onPageFinished(webView, page);
        // Waits for the page fetch and for the HEAD size lookups of one.mp4 and two.mp4.
        settle();

        // The order of rows isn't fixed, so names and sizes are compared as a map.
        Map<String, Long> waiting = new HashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DownloadItem item = adapter.getItem(i);
            assertEquals("DATA_STATUS_WAITING", item.getStatus());
            assertEquals(".mp4", item.getExtension());
            waiting.put(item.getName(), item.getTotal());
        }
        Map<String, Long> expected = new HashMap<>();
        // The title Clips, then the stem one, then the quality VIDEO; 1500 is the byte count the
        // server gives.
        expected.put("Clipsone__VIDEO", 1500L);
        expected.put("Clipstwo__VIDEO", 2700L);
        assertEquals(expected, waiting);
        assertEquals("2", fab.getText().toString());

        // A page without video adds nothing.
        start.loadUrl(plain);
        // No onPageStarted is sent here, so the two Clips items stay and the plain page adds none.
        client.onPageFinished(webView, plain);
        settle();
        assertEquals(2, adapter.getItemCount());
        assertEquals("2", fab.getText().toString());

        // A new page drops the waiting items that were not downloaded.
        client.onPageStarted(webView, server.url("/next.html"), null);
        settle();
        assertEquals(0, adapter.getItemCount());
        assertEquals("0", fab.getText().toString());

        // A link on a page that has a mail address in its query loads in the tab.
        assertFalse(client.shouldOverrideUrlLoading(webView, server.url("/share?to=mailto:a@example.org")));

        // The video a full-screen player shows waits in the list.
        VideoView video = new VideoView(start);
        // mUri is the field VideoView keeps its source in; setting it by reflection gives the
        // full-screen view a source without calling setVideoURI.
        ReflectionHelpers.setField(video, "mUri", Uri.parse(server.url("/v/shown.mp4")));
        FrameLayout fullScreen = new FrameLayout(start);
        fullScreen.addView(video);
        video.requestFocus();
        shadowOf(webView).getWebChromeClient().onShowCustomView(fullScreen, null);
        // Only the main looper is idled: shown.mp4 is not in files, and the checks need the row
        // and its URL, not a size.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getItemCount());
        assertEquals(server.url("/v/shown.mp4"), adapter.getItem(0).getUrl());
        shadowOf(webView).getWebChromeClient().onHideCustomView();
        // Leaving full screen and starting a page empties the list for the checks below.
        client.onPageStarted(webView, server.url("/next.html"), null);
        settle();

        // The same link found twice waits once.
        for (int i = 0; i < 2; i++) {
            AppWebView.Item item = new AppWebView.Item();
            item.url = server.url("/v/twice.mp4");
            // addItem keeps one entry per URL, so the second Item with the same url is dropped.
            AppWebView.addItem(item);
        }
        assertEquals(1, AppWebView.pendingItems.size());
        // pendingItems is static and outlives this check, so it is emptied by hand.
        AppWebView.pendingItems.clear();

        // Links sent together, as from one page, each keep their row (ids must not collide).
        for (int i = 0; i < 20; i++) {
            AppWebView.Item item = new AppWebView.Item();
            item.url = server.url("/v/" + i + ".mp4");
            item.quality = "VIDEO";
            AppWebView.addItem(item);
        }
        AppWebView.sendWaitingLinks();
        // sendWaitingLinks hands the pending items to the list; one idle of the main looper shows
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, adapter.getItemCount());
        assertEquals("20", fab.getText().toString());
    }

    @Test
    public void parsersTakeQualitiesAndProgressiveFilesAndSkipTheRest() throws Exception {
        // The sizes are what the parsers must report: each item's size comes from the server, not
        // from its quality.
        server.files.put("/dm/clip-720", new byte[720]);
        server.files.put("/dm/clip-380", new byte[380]);
        server.files.put("/vm/clip-hd", new byte[1080]);
        server.files.put("/vm/clip-sd", new byte[360]);

        // Dailymotion: every video/mp4 entry of "qualities", keyed by quality; the HLS entry is skipped.
        String daily = "{\"owner\":\"dailymotion\",\"qualities\":{"
                + "\"auto\":[{\"type\":\"application/x-mpegURL\",\"url\":\"" + server.url("/dm/master.m3u8") + "\"}],"
                + "\"720\":[{\"type\":\"video/mp4\",\"url\":\"" + server.url("/dm/clip-720") + "\"}],"
                + "\"380\":[{\"type\":\"video/mp4\",\"url\":\"" + server.url("/dm/clip-380") + "\"}]},"
                + "\"reporting\":{}}";
        // Of three quality keys, auto is HLS and dropped; 720 and 380 come out in the order they
        // appear.
        ArrayList<AppWebView.Item> items = AppWebView.parseVideoLinks(daily);
        assertEquals(2, items.size());
        assertItem(items.get(0), "720", server.url("/dm/clip-720"), "clip-720", 720);
        assertItem(items.get(1), "380", server.url("/dm/clip-380"), "clip-380", 380);

        // Vimeo: the progressive files of the "request" JSON.
        String vimeo = "{\"request\":{\"files\":{\"progressive\":["
                + "{\"quality\":\"720p\",\"url\":\"" + server.url("/vm/clip-hd") + "\"},"
                + "{\"quality\":\"360p\",\"url\":\"" + server.url("/vm/clip-sd") + "\"}]},"
                + "\"urls\":{\"player\":\"player.vimeo.com\"}}}";
        items = AppWebView.parseVideoLinks(vimeo);
        assertEquals(2, items.size());
        // The name joins the path's last segment and the quality: clip-hd and 720p give
        // clip-hd_720p; 1080 is the served length.
        assertItem(items.get(0), "720p", server.url("/vm/clip-hd"), "clip-hd_720p", 1080);
        assertItem(items.get(1), "360p", server.url("/vm/clip-sd"), "clip-sd_360p", 360);

        // Malformed JSON gives nothing, nor does a URL on no video host.
        assertTrue(AppWebView.parseVideoLinks(daily.replace("\"}],", "\"},")).isEmpty());
        assertTrue(AppWebView.parseVideoLinks(vimeo.replace("]},", "},")).isEmpty());
        assertTrue(AppWebView.parseVideoLinks("<a href=\"" + server.url("/dm/clip-720") + "\">x</a>").isEmpty());

        // Markup with several data-store blocks still gives its video links.
        server.files.put("/v/fb.mp4", new byte[500]);
        // The empty data-store objects come first; the anchor after them must still be found.
        String blocks = "<div data-store=\"{}\" data-sigil=\"inlineVideo\"></div>"
                + "<div data-store=\"{}\" data-sigil=\"inlineVideo\"></div><a href=\"" + server.url("/v/fb.mp4") + "\">v</a>";
        items = AppWebView.parseVideoLinks(blocks);
        assertEquals(1, items.size());
        assertEquals(server.url("/v/fb.mp4"), items.get(0).url);

        // A size the server can't give is 0.
        assertEquals(0, Util.getFileSize(new URL(server.url("/missing.mp4"))));
    }

    /**
     * Compares every field the parsers fill, so an item whose size lookup gave 0 fails the check.
     */
    private static void assertItem(AppWebView.Item item, String quality, String url, String name, long size) {
        assertEquals(quality, item.quality);
        assertEquals(url, item.url);
        assertEquals(name, item.name);
        assertEquals(size, item.size);
    }
}
