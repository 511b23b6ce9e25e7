/*
 * Wraps one WebView as a browser tab and, alongside normal browsing, looks for video links to
 * queue for download. Four paths feed the shared static pendingItems list. Intercepted embed or
 * player requests are fetched again with Jsoup, and intercepted media URLs are checked against the
 * intercept hosts. Each finished page is fetched again and also sends its live HTML through the
 * HTMLOUT bridge, and full-screen playback is inspected by reflection for its source URI. Found
 * text runs through parseVideoLinks and its site parsers, and sendWaitingLinks hands every item
 * not already in the downloads JSON to App.queueDownload, named after the static pageTitle. The
 * Activity must implement WebController, which receives every UI update, and any URL containing
 * "youtube.com" is replaced by a locally written tube page.
 */
package com.fast.fastest.all.video.downloader.view.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.fast.fastest.all.video.downloader.App;
import com.fast.fastest.all.video.downloader.AppConfig;
import com.fast.fastest.all.video.downloader.R;
import com.fast.fastest.all.video.downloader.down.BrowserDownloadListener;
import com.fast.fastest.all.video.downloader.down.JsonHelper;
import com.fast.fastest.all.video.downloader.helper.PreferenceManager;
import com.fast.fastest.all.video.downloader.helper.constants.HomePage;
import com.fast.fastest.all.video.downloader.helper.constants.TubePage;
import com.fast.fastest.all.video.downloader.helper.util.IntentUtils;
import com.fast.fastest.all.video.downloader.helper.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A browser tab around a WebView that scans loaded pages and intercepted requests for
 * video links and queues them for download. YouTube pages are replaced with a local page.
 */
public class AppWebView {

    // Swipe threshold and a larger size, scaled for the screen density.
    private static final int smallSize = Util.dpToPx(10);
    private static final int largeSize = Util.dpToPx(100);
    /**
     * Color matrix used by the inverted render modes (1 and 3) in applyColorFilter; mode 3
     * combines it with a zero-saturation matrix.
     */
    private static final float[] invertMatrix = new float[]{-1.0f, 0, 0, 0, 255, 0, -1.0f, 0, 0, 255, 0, 0, -1.0f, 0, 255, 0, 0, 0, 1.0f, 0};
    /**
     * Static, so every tab shares the preferences object set by the latest applySettings call;
     * buildHomePage reads it and therefore only works after applySettings has run at least once.
     */
    private static PreferenceManager prefs;
    /**
     * Video links found by any tab wait here until sendWaitingLinks queues them and empties the
     * list. Adds go through the synchronized addItem and addItems, which drop duplicates by
     * Item.equals, that is by url.
     */
    public static ArrayList<Item> pendingItems = new ArrayList<>();
    /**
     * Orientation recorded when a full-screen video view appears, restored by onHideCustomView.
     */
    private int savedOrientation;
    /**
     * Source URI of the video last seen playing, set by detectVideoUri, getVideoUriFromView or
     * onBufferingUpdate; nothing shown here clears it, so it carries over to later pages until one
     * of them overwrites it.
     */
    Uri videoUri;
    private String tag = "FADM WebView";

    Activity activity;
    private WebView webView;
    private Title titleHolder;
    /**
     * Handles the links that shouldOverrideUrlLoading does not keep inside the WebView.
     */
    private IntentUtils intentUtils;
    private String homeUrl;
    /**
     * Only stored here; setShouldReload also asks the controller to refresh its tabs.
     */
    private boolean shouldReload;
    private WebSettings webSettings;
    private String defaultUserAgent;
    /**
     * Full-screen video view currently attached to the window decor, or null when none is shown;
     * onShowCustomView uses it to decide between showing and hiding.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * The host Activity cast to WebController; every title, URL, progress and toolbar change is
     * reported through it.
     */
    private WebController controller;
    /**
     * System UI flags saved before going full screen and restored by onHideCustomView.
     */
    private int savedUiVisibility;
    /**
     * Paint for the hardware layer; its color filter is what renders the inverted and grayscale
     * modes.
     */
    private final Paint layerPaint = new Paint();
    /**
     * Set by applySettings when text reflow is on; onScaleChanged returns at once while it is
     * false.
     */
    private boolean narrowColumns = false;
    private boolean grayscaleEnabled = false;
    /**
     * Static and shared by all tabs: the last non-empty title any tab received, used by
     * getPageBaseName to name every queued download.
     */
    private static String pageTitle = "";
    /**
     * False from onPageStarted until onPageFinished.
     */
    boolean pageFinished = false;
    // Added to on the WebView's request thread and cleared on the main thread.
    List<String> interceptedUrls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Receives every touch from TouchListener so that CustomGestureListener can detect long
     * presses and double taps.
     */
    GestureDetector gestureDetector;
    /**
     * Both patterns are matched with contains against every intercepted URL; a match is fetched
     * and parsed with fetchVideos, once per page thanks to interceptedUrls.
     */
    String embedPattern = "motion.com/embed/video/";
    String metadataPattern = "motion.com/player/metadata/video";

    /**
     * Builds the WebView and wires its clients before any page loads. Order matters: the
     * controller cast must succeed before configureSettings, which asks it about incognito mode,
     * and applySettings must run before the load choice below, because it sets homeUrl and the
     * shared prefs that buildHomePage uses. A non-null url is loaded unless it is blank; a null
     * url falls back to the home page preference.
     */
    @SuppressLint({"NewApi", "JavascriptInterface"})
    public AppWebView(Activity activity, String url) {
        this.activity = activity;
        webView = new WebView(this.activity);
        titleHolder = new Title(activity, false);
        try {
            // Rethrows with a clearer message when the Activity does not implement WebController,
            // since every callback below reports through it.
            controller = (WebController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " please implement Controller");
        }
        intentUtils = new IntentUtils(controller);
        // Configure the webview
        webView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.setAnimationCacheEnabled(false);
        webView.setDrawingCacheEnabled(false);
        webView.setWillNotCacheDrawing(true);
        webView.setAlwaysDrawnWithCacheEnabled(false);
        // A white background on the view itself; the background drawables are removed below.
        webView.setBackgroundColor(activity.getResources().getColor(android.R.color.white));

        // From API 16 setBackground is used; older versions only have the deprecated
        // setBackgroundDrawable, and both branches remove the drawable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            webView.setBackground(null);
            webView.getRootView().setBackground(null);
        } else {
            if (webView.getRootView() != null) {
                webView.getRootView().setBackgroundDrawable(null);
            }
        }
        webView.setScrollbarFadingEnabled(true);
        webView.setSaveEnabled(true);
        webView.setWebChromeClient(new AppWebChromeClient(this.activity));
        webView.setWebViewClient(new AppWebViewClient(this.activity));
        webView.setDownloadListener(new BrowserDownloadListener(getActivity()));
        gestureDetector = new GestureDetector(activity, new CustomGestureListener());
        // The touch listener always returns false, so the WebView still scrolls and clicks
        // normally while vertical swipes toggle the toolbar.
        webView.setOnTouchListener(new TouchListener());
        // Fixed settings first, then the preference-driven ones; applySettings also installs the
        // HTMLOUT bridge that onPageFinished calls.
        configureSettings(webView.getSettings(), activity);
        applySettings(activity);

        // A blank url leaves the new tab empty instead of loading the home page.
        if (url != null) {
            if (!url.trim().isEmpty()) {
                webView.loadUrl(url);
            }
        } else if (homeUrl.startsWith("about:home") || homeUrl.startsWith("about:blank")) {
            // about:home and about:blank both show the generated search page, about:bookmark is
            // handed to the controller, and any other home setting is loaded as a URL.
            webView.loadUrl(buildHomePage());
        } else if (homeUrl.startsWith("about:bookmark")) {
            controller.openBookmarkPage(webView);

        } else {
            webView.loadUrl(homeUrl);
        }

    }

    /**
     * Builds a small search page around the static HEAD markup: an image address for the search
     * engine's favicon, a text box, and a script that navigates to the search URL with the typed
     * text appended. For a search URL ending in "?q=" and the input "cats", the page goes to that
     * URL followed by "cats". An empty box does nothing; otherwise the box is cleared once
     * navigation starts.
     */
    public String buildHomePage() {
        StringBuilder homePageBuilder = new StringBuilder(HomePage.HEAD);
        String url = prefs.getSearchUrl();
        homePageBuilder.append("http://www.google.com/s2/favicons?domain_url=");
        homePageBuilder.append(Util.getDomainName(url));
        homePageBuilder.append("\" ><input type=\"submit\" id=\"search_submit\" value=\"Search\" ><span>");
        homePageBuilder.append("<input class=\"search\" type=\"text\" value=\"\" id=\"search_input\" ></span></form>");
        homePageBuilder.append("</br></br></div></div></div><script type=\"text/javascript\">function search(){if(document.getElementById(\"search_input\").value != \"\"){window.location.href = \"");
        homePageBuilder.append(url);
        homePageBuilder.append("\" + document.getElementById(\"search_input\").value;document.getElementById(\"search_input\").value = \"\";}return false;}</script></body></html>");

        // write the home page to the files directory
        File homePage = new File(activity.getFilesDir(), "home.html");
        try {
            FileWriter hpWriter = new FileWriter(homePage, false);
            hpWriter.write(homePageBuilder.toString());
            hpWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "file://" + homePage;
    }


    /**
     * Page-level callbacks for the tab: they keep title, URL and toolbar in step with the
     * controller, divert "youtube.com" URLs, and feed intercepted requests and finished pages into
     * the video search.
     */
    public class AppWebViewClient extends WebViewClient {
        public final String tagName = AppWebViewClient.class.getSimpleName();
        public Context context;
        /**
         * True while a 100 ms record of the new scale is pending, so repeated scale events do not
         * stack runnables.
         */
        private boolean scaleScheduled = false;
        /**
         * Last scale recorded by onScaleChanged; changes within 0.01 of it are ignored.
         */
        private float lastScale = 0;
        String pendingUrl = "";

        public AppWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                                           boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Passes the error on to the older error callback.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Routes API 23 errors through the older signature, so both versions reach the same
            // base handling.
            super.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }

        /**
         * Checks each loaded resource for YouTube and for a playing video.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            App.broadcastListChanged();
            // Any resource from "youtube.com" replaces the page with the tube page.
            handleYoutubeUrl(url);
            // Posting with no delay runs detectVideoUri after this callback returns. customView is
            // null unless a full-screen video is up; then the reflection fails, the exception is
            // swallowed, and any earlier videoUri is checked again and queued if the downloads
            // JSON does not list it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    detectVideoUri(customView);
                }
            }, 0);
            super.onLoadResource(view, url);
        }

        /**
         * Looks at each request for video pages and video links.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Runs on a WebView background thread for every request on API 21 and up; ".ts"
            // segment URLs are skipped entirely. Every check below uses contains on the full URL
            // string.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && !request.getUrl().toString().endsWith(".ts")
                    ) {
                handleYoutubeUrl(request.getUrl().toString());
                if ((request.getUrl().toString().contains(embedPattern) || request.getUrl().toString().contains(metadataPattern))
                        && !interceptedUrls.contains(request.getUrl().toString())) {
                    // The URL is recorded before the fetch, so each embed or metadata URL is
                    // fetched once until the next onPageStarted clears the list.
                    interceptedUrls.add(request.getUrl().toString());
                    AppConfig.logInfo("intecepting  url " + request.getUrl().toString());
                    fetchVideos(request.getUrl().toString());
                }
                // Player URLs containing "eo.com/video/" are fetched as well; unlike the older
                // overload below, no "/config" part is required here.
                if (request.getUrl().toString().contains("player") & request.getUrl().toString().contains("eo.com/video/")
                        && !interceptedUrls.contains(request.getUrl().toString())) {
                    interceptedUrls.add(request.getUrl().toString());
                    AppConfig.logInfo("intecepting  url " + request.getUrl().toString());
                    fetchVideos(request.getUrl().toString());
                }

                if (request.getUrl().toString().contains(".js")) {
                    AppConfig.logInfo("intercepted url was " + request.getUrl().toString());
                }
                // Everything except URLs containing "dailymotion" or with a ".temp" extension goes
                // to checkMediaUrl, which queues the URL only if it contains an intercept host.
                // Each such request starts its own AsyncTask.
                if (!request.getUrl().toString().contains("dailymotion") && !Util.getFileExtension(request.getUrl().toString()).equals(".temp")
                        ) {
                    AppConfig.logInfo("intercepted url was 3 " + request.getUrl().toString());
                    checkMediaUrl(request.getUrl().toString());
                }

            }
            // The default answer would hand the request to the URL version below, which would
            // scan it a second time.
            return null;
        }


        /**
         * Looks at each request for video pages and video links.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            // Reached only on platforms before API 21, since the request overload above never
            // delegates here. Besides the same embed and player checks, it fetches and parses as a
            // page any URL containing an intercept host, and then runs the media check.
            if (!url.endsWith(".ts")) {
                if ((url.contains(embedPattern) || url.contains(metadataPattern))
                        && !interceptedUrls.contains(url)) {
                    interceptedUrls.add(url);
                    AppConfig.logInfo("intecepting  url " + url);
                    fetchVideos(url);
                }
                if (url.contains("player") & url.contains("eo.com/video/") & url.contains("/config")
                        && !interceptedUrls.contains(url)) {
                    interceptedUrls.add(url);
                    AppConfig.logInfo("intecepting  url " + url);
                    fetchVideos(url);
                }

                // A URL containing several hosts is still fetched once, because the first match
                // adds it to interceptedUrls.
                for (String host : Util.getInterceptHosts()) {
                    if (url.contains(host) && !interceptedUrls.contains(url)) {
                        interceptedUrls.add(url);
                        AppConfig.logInfo("intecepting  url " + url);
                        fetchVideos(url);
                    }
                }
                if (!url.contains("dailymotion") && !Util.getFileExtension(url).equals(".temp")
                        ) {
                    checkMediaUrl(url);
                    AppConfig.logInfo("intercepted url was 3 " + url);
                }

            }
            // The base class returns null, so the WebView always loads the resource itself.
            return super.shouldInterceptRequest(view, url);

        }

        /**
         * Updates the title and scans the finished page for videos.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            AppConfig.logWithTag(tagName, "onPageFinished: " + url);
            pageFinished = true;

            // Only the visible tab updates the URL bar and redraws; the title and the tab list
            // below are updated for background tabs too.
            if (view.isShown()) {
                controller.updateUrl(url, true);

                view.postInvalidate();
            }
            if (view.getTitle() != null && !view.getTitle().isEmpty()) {
                titleHolder.setText(view.getTitle());
            } else {
                titleHolder.setText(activity.getString(R.string.string_untitled));
            }
            // The tab list is refreshed for every tab, shown or not.
            controller.updateTabs();
            fetchVideos(url);
            // The page hands its own HTML, with the links its scripts added, to HTMLOUT; unlike a
            // "javascript:" URL, evaluateJavascript leaves the tab's URL as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript("HTMLOUT.showHTML(document.documentElement.outerHTML);", null);
            }
        }

        /**
         * Resets the intercepted URLs and the tab icon for the new page.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            // pageFinished stays false until onPageFinished. Clearing interceptedUrls lets the
            // same embed be fetched again on a later visit, and the icon falls back to the default
            // web icon until onReceivedIcon replaces it.
            pageFinished = false;
            AppConfig.logWithTag(tagName, "onPageStarted: URL - " + url + ", Bitmap: ");
            App.broadcastRefresh();
            interceptedUrls.clear();
            // Also catches "youtube.com" pages loaded through loadUrl, which does not pass through
            // shouldOverrideUrlLoading.
            handleYoutubeUrl(url);
            if (isWebViewShown()) {
                // Only the visible tab updates the URL bar and reveals the toolbar.
                controller.updateUrl(url, false);
                controller.showActionBar();
            }

            titleHolder.setIcon(BitmapFactory.decodeResource(App.appContext.getResources(),
                    R.drawable.ic_web));
            controller.updateTabs();
        }

        /**
         * This method controls automatic text reflow after a user changes the page scale of
         * the WebView.
         */
        @Override
        public void onScaleChanged(final WebView view, final float oldScale,
                                   final float newScale) {
            // Do nothing if text reflow is off, the WebView is hidden
            // or if Android build is less than KitKat 4.4
            if (!view.isShown() || !narrowColumns || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                    || scaleScheduled || Math.abs(lastScale - newScale) <= .01f) {
                return;
            }

            // postDelayed returns true once the runnable is queued, which blocks further scale
            // events until it runs 100 ms later and records newScale. Example: with lastScale 1.0,
            // a new scale of 1.5 posts the runnable; an event at 1.505 before it runs is dropped
            // by scaleScheduled, and one after it runs is dropped as within 0.01.
            scaleScheduled = view.postDelayed(new Runnable() {
                public void run() {
                    lastScale = newScale;
                    scaleScheduled = false;
                }
            }, 100);
        }

        /**
         * Asks the user whether to proceed despite a certificate error.
         */
        @Override
        public void onReceivedSslError(WebView view, @NonNull final SslErrorHandler handler, SslError error) {
            // The load waits on the user's choice: yes calls proceed and no calls cancel.
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
            builder.setTitle(activity.getString(R.string.string_warning));
            builder.setMessage(activity.getString(R.string.string_certificate_error_msg))
                    .setCancelable(true)
                    .setPositiveButton(activity.getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    handler.proceed();
                                }
                            })
                    .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            handler.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * Displays alert dialog to prompt user of unsent form data.
         */
        @Override
        public void onFormResubmission(WebView view, @NonNull final Message dontResend, final Message resend) {
            // resend repeats the form submission and dontResend drops it; both messages come from
            // the WebView.
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
            builder.setTitle(activity.getString(R.string.resubmit));
            builder.setMessage(activity.getString(R.string.string_submit_message))
                    .setCancelable(true)
                    .setPositiveButton(activity.getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    resend.sendToTarget();
                                }
                            })
                    .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dontResend.sendToTarget();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * This method handles all URL requests.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Checked first for every navigation: a "youtube.com" URL loads the tube page instead,
            // and returning true cancels the original load. Incognito tabs and about: URLs return
            // the default, which lets the WebView load them, so incognito tabs never hand links to
            // other apps.
            if (!handleYoutubeUrl(url)) {
                if (controller.isIncognito()) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                if (url.startsWith("about:")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else if (url.startsWith("mailto:")) {
                    // Opens an email composer from the mailto parts and reloads the current page,
                    // since the mailto link itself is not loaded.
                    MailTo mailTo = MailTo.parse(url);
                    Intent i = Util.newEmailIntent(activity, mailTo.getTo(),
                            mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                    activity.startActivity(i);
                    view.reload();
                    return true;
                } else if (url.startsWith("intent://")) {

                    Intent intent = null;

                    try {
                        intent = Intent.parseUri(url,
                                Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException ex) {
                        return false;
                    }

                    if (intent != null) {
                        // The parsed intent is limited to browsable activities, and its explicit
                        // component and selector are cleared, so the link cannot name a specific
                        // component directly or through the selector; setSelector needs API 15.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }

                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e("FVDM", "ActivityNotFoundException");
                        }

                        return true;
                    }
                    return intentUtils.startActivityForUrl(view, url);
                } else {
                    // Links containing these three substrings always stay in the WebView; every
                    // other URL goes to IntentUtils, whose return value decides whether the
                    // WebView loads it.
                    if (url.contains("facebook.")) {
                        return super.shouldOverrideUrlLoading(view, url);
                    } else if (url.contains("instagram.")) {
                        return super.shouldOverrideUrlLoading(view, url);
                    } else if (url.contains("vine.")) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    return intentUtils.startActivityForUrl(view, url);
                }
            }
            // Reached only when handleYoutubeUrl matched and the tube page has been scheduled.
            return true;
        }
    }

    /**
     * Queues the URL for download in the background if it contains one of the intercept hosts,
     * then hands the waiting links on.
     */
    private void checkMediaUrl(String url) {
        // Runs on AsyncTask's default executor, one task per intercepted request. The loop adds
        // one item per matching host, but Item.equals compares urls, so addItem keeps only the
        // first.
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                String url = params[0];
                if (url != null) {
                    try {
                        ArrayList<String> allowedHosts = Util.getInterceptHosts();
                        AppConfig.logInfo("URLUtil filename was " + FilenameUtils.getBaseName(Util.sanitizeFileName(FilenameUtils.getName(url))));
                        for (String str : allowedHosts) {
                            if (url.contains(str)) {
                                Item item = new Item();
                                // Intercepted media gets an empty quality, so its queued name ends
                                // in a bare "_".
                                item.quality =  "";
                                item.url = url;
                                // The name is the sanitized base name of the URL's last segment;
                                // for example, ".../media/intro.mp4" gives "intro" before
                                // sanitizing.
                                item.name = FilenameUtils.getBaseName(Util.sanitizeFileName(FilenameUtils.getBaseName(url)));
                                item.size = Util.getFileSize(new URL(item.url));

                                addItem(item);

                            }
                        }
                    } catch (Exception ex) {
                        // Any exception, including a malformed URL, ends the host loop for this
                        // URL and is only logged.
                        AppConfig.logInfo("Exception ex " + ex);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread and queues everything pending from every source, not
                // only this URL's item.
                sendWaitingLinks();
            }
        }.execute(url);
    }

    /**
     * Holds the tab's title text and icon; a null icon falls back to the default web icon, and any
     * other bitmap is stored after Util.scaleBitmap.
     */
    public class Title {
        private String text;
        private Bitmap icon;
        private final Bitmap defaultIcon;


        public Title(Context context, boolean darkTheme) {
            defaultIcon = BitmapFactory.decodeResource(App.appContext.getResources(), R.drawable.ic_web);
            this.icon = defaultIcon;
            this.text = activity.getString(R.string.new_tab);
        }


        public void setIcon(Bitmap bitmap) {
            if (bitmap == null) {
                this.icon = defaultIcon;
            } else {
                this.icon = Util.scaleBitmap(bitmap);
            }
        }

        public void setText(String text) {
            // A null title is stored as an empty string, so getText can stay @NonNull.
            if (text == null) {
                this.text = "";
            } else {
                this.text = text;
            }
        }

        public
        @NonNull
        String getText() {
            return text;
        }

        public Bitmap getIcon() {
            return icon;
        }
    }

    /**
     * Browser-chrome callbacks: title, icon and progress go to the controller, and the full-screen
     * video path tries to find the playing video's URI and queue it. The MediaPlayer listener
     * methods are only attached when the full-screen child is a VideoView.
     */
    public class AppWebChromeClient extends WebChromeClient implements
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
        private CustomViewCallback customCallback;

        /**
         * The log tag for this class
         */
        public final String tagName = AppWebChromeClient.class.getSimpleName();

        /**
         * Reference to the parent activity for this webview.
         */
        public Activity hostActivity;

        /**
         * The URL of the page that raised the last JavaScript alert.
         */
        public String alertMessage;

        /**
         * Default constructor.
         *
         * @param activity - the host activity
         */
        public AppWebChromeClient(Activity activity) {
            hostActivity = activity;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Reads the proxy's static mUri by reflection on every buffering update and replaces
            // videoUri with it.
            videoUri = Uri.parse(getVideoProxyUrl());
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Leaves full screen when the video ends.
            onHideCustomView();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false leaves error handling to the VideoView.
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Every alert is confirmed at once without being shown, and the message text is
            // dropped; returning true tells the WebView the alert was handled.
            alertMessage = url;

            result.confirm();
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onReceivedIcon(WebView view, Bitmap bitmap) {
            // The icon is set on the title and the tab list is refreshed, then the icon is saved
            // to the cache under the page's domain.
            titleHolder.setIcon(bitmap);
            controller.updateTabs();
            saveFavicon(bitmap);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress below 5 is also logged; every value goes to the controller.
            if (newProgress < 5) {
                AppConfig.logInfo("progress was " + newProgress);
            }
            controller.updateProgress(newProgress);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // An empty title leaves the static pageTitle unchanged, so downloads keep the last
            // real title. Waiting links are sent only after the title arrives, so they are named
            // after it.
            if (!title.isEmpty()) {
                pageTitle = title;
                titleHolder.setText(title);
            } else {
                titleHolder.setText(activity.getString(R.string.string_untitled));
            }
            controller.updateTabs();
            // History receives the raw title, even when it is empty.
            controller.updateHistory(title, view.getUrl());
            sendWaitingLinks();
        }

        @Override
        public void onHideCustomView() {
            // Detaches the full-screen view and restores the UI flags and orientation saved in
            // onShowCustomView, then tells the WebView through its callback that the view is gone.
            // The callback is cleared, so a second call does not signal it again.
            if (customView != null) {
                FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
                if (decor != null) {
                    decor.removeView(customView);
                }
            }
            customView = null;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
            getActivity().setRequestedOrientation(savedOrientation);
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
            customViewCallback = null;
        }

        @Override
        public void onShowCustomView(@NonNull View view,
                                     CustomViewCallback callback) {
            // A second show request while a view is up closes the current one and does not show
            // the new view.
            if (customView != null) {
                onHideCustomView();
            } else {
                // detectVideoUri may already queue the video. The VideoView and SurfaceView
                // branches below can overwrite videoUri, and downloadCurrentVideo then queues that
                // value unless the downloads JSON already lists it.
                detectVideoUri(view);
                if (view instanceof FrameLayout) {
                    // The focused child of the full-screen container is the view that actually
                    // plays the video.
                    View sv = ((FrameLayout) view).getFocusedChild();
                    customCallback = callback;
                    if (sv instanceof VideoView) {
                        VideoView vv = (VideoView) sv;
                        // This client then receives prepare, completion and error events, and
                        // completion closes full screen.
                        vv.setOnPreparedListener(this);
                        vv.setOnCompletionListener(this);
                        vv.setOnErrorListener(this);

                    } else if (webView != null && webView.getSettings().getJavaScriptEnabled()) {
                        // Surface-based playback is read through getVideoUriFromView, but only
                        // while JavaScript is on; it is read twice, once for videoUri and once for
                        // the log.
                        if (sv instanceof SurfaceView) {
                            videoUri = getVideoUriFromView(sv);
                            AppConfig.logInfo("getVideoSurfaceViewUri" + getVideoUriFromView(sv));
                        }
                    }
                }
                if (videoUri != null) {
                    downloadCurrentVideo();
                }
                // The UI flags and orientation are saved before they change, so onHideCustomView
                // can restore them. The view then fills the decor view, and the screen is forced
                // into immersive full screen in landscape.
                customView = view;
                savedUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
                savedOrientation = getActivity().getRequestedOrientation();
                customViewCallback = callback;
                FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
                decor.addView(customView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                getActivity().getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Deprecated
        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                                     CustomViewCallback callback) {
            // The deprecated overload ignores requestedOrientation, since the main overload always
            // forces landscape.
            onShowCustomView(view, callback);
        }

        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }

    }
    /**
     * Reads a playing video's URI through private framework classes. It loads
     * HTML5VideoFullScreen$VideoSurfaceView, or the VideoTextureView class when the first is
     * missing, and reads its synthetic this$0 field (the enclosing instance, per the Java
     * language) from the focused child of the given FrameLayout. It then reads mUri as declared by
     * that enclosing type's superclass. Any failure, including a missing class or a view that is
     * not a FrameLayout, returns null.
     */
    public Uri getVideoUriFromView(View videoView) {
        Uri uri = null;
        try {
            Class<?> videoViewClassic = null;
            try {
                videoViewClassic = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView");
            } catch (ClassNotFoundException e) {
            }
            if (videoViewClassic == null) {
                videoViewClassic = Class.forName("android.webkit.HTML5VideoFullScreen$VideoTextureView");
            }
            Field mProxy = videoViewClassic.getDeclaredField("this$0");
            mProxy.setAccessible(true);
            FrameLayout fl = (FrameLayout) videoView;
            View sv = fl.getFocusedChild();
            Object proxyCompat = mProxy.get(sv);
            Field mUri = mProxy.getType().getSuperclass().getDeclaredField("mUri");
            mUri.setAccessible(true);
            uri = (Uri) mUri.get(proxyCompat);
        } catch (Exception ex) {
        }

        return uri;
    }
    /**
     * Queues videoUri at most once per downloads record: the raw text of the downloads JSON is
     * searched for the URI string, and a hit skips the queue. The name is the sanitized tab title
     * followed directly by the sanitized base name of the URI, with size 0; for example, title
     * "Trip" and ".../a/clip.mp4" give "Trip" then "clip".
     */
    public void downloadCurrentVideo() {
        if (videoUri != null) {
            if (JsonHelper.readDownloadsJson().contains(videoUri.toString())) {
                return;
            }
            App.queueDownload(videoUri.toString(), Util.sanitizeFileName(getTitleText()) + Util.sanitizeFileName(FilenameUtils.getBaseName(videoUri.toString())), 0);
        }

    }
    /**
     * Reads the static mUri field of HTML5VideoViewProxy through ReflectionHelper, with a null
     * instance because the field is static; returns null when the class or field is absent or on
     * any other error.
     */
    public String getVideoProxyUrl() {
        String proxyUrl = null;
        try {
            Class<?> c = Class.forName("android.webkit.HTML5VideoViewProxy");
            String mUri = ReflectionHelper.getFieldValue(c, null, "mUri");
            if (mUri != null) {
                proxyUrl = mUri;
            }
        } catch (Exception ex) {
        }
        return proxyUrl;
    }
    /**
     * Reads VideoView's private mUri by reflection from the given view, or from its focused child
     * when it is a FrameLayout. On failure videoUri keeps its previous value, which is still
     * checked and queued below, just as in downloadCurrentVideo.
     */
    public void detectVideoUri(View view) {
        try {
            Class<?> c = Class.forName("android.widget.VideoView");
            Field mUri = c.getDeclaredField("mUri");
            mUri.setAccessible(true);
            // The full-screen view holds the page's VideoView as its focused child.
            videoUri = (Uri) mUri.get(view instanceof FrameLayout ? ((FrameLayout) view).getFocusedChild() : view);
        } catch (Exception ex) {
        }
        if (videoUri != null) {
            if (JsonHelper.readDownloadsJson().contains(videoUri.toString())) {
                return;
            }
            App.queueDownload(videoUri.toString(), Util.sanitizeFileName(getTitleText()) + Util.sanitizeFileName(FilenameUtils.getBaseName(videoUri.toString())), 0);
        }
    }
    /**
     * Any URL containing "youtube.com" schedules the tube page through runOnUiThread and returns
     * true; callers on the request thread rely on this, because the WebView must be used from the
     * main thread. A null URL returns false.
     */
    public boolean handleYoutubeUrl(String url) {
        if (url != null && url.contains("youtube.com")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // loadUrl does nothing once the tab has been destroyed.
                    loadUrl(AppWebView.this.buildTubePage());
                }
            });
            return true;
        } else
            return false;
    }
    public String buildTubePage() {
        StringBuilder homePageBuilder = new StringBuilder(TubePage.HEAD);
        homePageBuilder.append("</br></br><form action=\"home.html\" class=\"search_bar\"><input type=\"submit\" id=\"search_submit\" value=\"HOME\" ><span></span></form>");
        homePageBuilder.append("</br></br></div></div></div><script type=\"text/javascript\">function search(){ window.location.href = 'about:home' return true;}</script></body></html>");

        // write the page to the files directory
        File homePage = new File(activity.getFilesDir(), "tube.html");
        try {
            FileWriter hpWriter = new FileWriter(homePage, false);
            hpWriter.write(homePageBuilder.toString());
            hpWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "file://" + homePage;
    }

    /**
     * False once the WebView has been destroyed.
     */
    public boolean isWebViewShown() {
        if (webView != null) {
            return webView.isShown();
        }
        return false;
    }

    /**
     * This and the other wrappers below check for null because destroyWebView nulls the view;
     * after that they do nothing.
     */
    public synchronized void pauseWebView() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public synchronized void resumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }


    public void setShouldReload(boolean shouldReload) {
        this.shouldReload = shouldReload;
        controller.updateTabs();
    }

    public boolean getShouldReload() {
        return shouldReload;
    }

    /**
     * A destroyed tab reports 100, so callers treat it as done loading.
     */
    public int getProgress() {
        if (webView != null) {
            return webView.getProgress();
        } else {
            return 100;
        }
    }

    public synchronized void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    public synchronized void pauseTimers() {
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    public synchronized void resumeTimers() {
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    public void requestWebFocus() {
        if (webView != null && !webView.hasFocus()) {
            webView.requestFocus();
        }
    }

    public void setWebVisibility(int visibility) {
        if (webView != null) {
            webView.setVisibility(visibility);
        }
    }

    public void clearCache(boolean disk) {
        if (webView != null) {
            webView.clearCache(disk);
        }
    }

    public synchronized void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * The file name is the decimal String.hashCode of the current page's domain, which can be
     * negative, as in "-1234.png". The same domain always maps to the same file, so a newer icon
     * overwrites the older one; write errors are only printed.
     */
    private void saveFavicon(Bitmap favicon) {
        // Save the favicon to the cache directory under a hash of the page's domain
        String hashedName = String.valueOf(Util.getDomainName(getCurrentUrl()).hashCode());
        File image = new File(activity.getCacheDir(), hashedName + ".png");

        try {
            FileOutputStream fos = new FileOutputStream(image);
            favicon.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public synchronized void findText(String query) {
        if (webView != null) {
            // findAllAsync is used from API 17; older versions call the blocking findAll.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                webView.findAllAsync(query);
            } else {
                webView.findAll(query);
            }
        }
    }


    public Activity getActivity() {
        return activity;
    }

    /**
     * Stops, pauses and destroys the view, then nulls the field so every other method becomes a
     * no-op; the tab cannot be used again.
     */
    public synchronized void destroyWebView() {
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
            webView.clearHistory();
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();

            webView = null;
        }
    }

    /**
     * Navigates this webview back.
     */

    public synchronized void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * Navigates this webview forward.
     */

    public synchronized void goForward() {
        if (webView != null) {
            webView.goForward();
        }
    }

    /**
     * Describes whether this webview can navigate back
     */

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    /**
     * Describes whether this webview can navigate forward
     */

    public boolean canGoForward() {
        return webView != null && webView.canGoForward();
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Reapplies the preferences to the existing settings object and can be called again after they
     * change. The shared prefs and homeUrl are loaded even when no WebView exists; the method then
     * returns early if neither webSettings nor webView is available.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public synchronized void applySettings(Context context) {
        // prefs is static, so this reassigns it for every tab.
        prefs = PreferenceManager.get();
        homeUrl = prefs.getHomePage();
        // The settings object is fetched once and reused on later calls.
        if (webSettings == null) {
            if (webView != null) {
                webSettings = webView.getSettings();
            } else {
                return;
            }
        }
        // Needs a live webView, which the early return above ensures, because the hardware-layer
        // calls use the view directly.
        applyColorFilter(prefs.getRenderMode());
        // Geolocation follows the preference only outside incognito.
        if (!controller.isIncognito()) {
            webSettings.setGeolocationEnabled(prefs.isLocation());
        } else {
            webSettings.setGeolocationEnabled(false);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Plugin state exists only before KitKat: 0 is off, 1 is on demand, 2 is on, and any
            // other value leaves it unchanged.
            switch (prefs.getEnableFlash()) {
                case 0:
                    webSettings.setPluginState(WebSettings.PluginState.OFF);
                    break;
                case 1:
                    webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                    break;
                case 2:
                    webSettings.setPluginState(WebSettings.PluginState.ON);
                    break;
            }
        }
        // Choice 1 restores the platform default agent (read from WebSettings on API 17 and up), 2
        // a desktop string, 3 a mobile string, and 4 the saved custom agent with defaultUserAgent
        // as its fallback; any other value keeps the current agent.
        switch (prefs.getAgentChoose()) {
            case 1:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    webSettings.setUserAgentString(WebSettings.getDefaultUserAgent(context));
                } else {
                    webSettings.setUserAgentString(defaultUserAgent);
                }
                break;
            case 2:
                webSettings.setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 " +
                        "(KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36");
                break;
            case 3:
                webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.4; en-us; Nexus 4 " +
                        "Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
                break;
            case 4:
                webSettings.setUserAgentString(prefs.getUserAgentString(defaultUserAgent));
                break;
        }
        // Password saving is only set below API 18; form data saving follows the same preference
        // and is always off in incognito.
        if (prefs.isPasswords() && !controller.isIncognito()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                webSettings.setSavePassword(true);
            webSettings.setSaveFormData(true);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
        }
        // JavaScript is on regardless of preferences; the HTMLOUT scan and the home page's search
        // script depend on it.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Before API 17 a page could reach any public method of the bridge by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        }
        // narrowColumns also gates onScaleChanged. From KitKat, TEXT_AUTOSIZING replaces
        // NARROW_COLUMNS, and if setting it throws, NARROW_COLUMNS stays.
        if (prefs.isTextReflow()) {
            //If true, use the NARROW_COLUMNS LayoutAlgorithm for layout. If false, use
            // NORMAL.
            narrowColumns = true;
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                } catch (Exception e) {
                }
            }
        } else {
            narrowColumns = false;
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // Image blocking, multiple windows, wide viewport and overview mode each follow their
        // preference directly.
        webSettings.setBlockNetworkImage(prefs.isBlockImages());
        webSettings.setSupportMultipleWindows(prefs.isNewWindows());
        webSettings.setUseWideViewPort(prefs.isWideViewport());
        webSettings.setLoadWithOverviewMode(prefs.isOverviewMode());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Choices 1 to 5 map to 200, 150, 100, 75 and 50 percent, so choice 2 shows text at
            // 150%. Other values keep the current zoom; the setting needs API 14.
            switch (prefs.getTextSize()) {
                case 1:
                    webSettings.setTextZoom(200);
                    break;
                case 2:
                    webSettings.setTextZoom(150);
                    break;
                case 3:
                    webSettings.setTextZoom(100);
                    break;
                case 4:
                    webSettings.setTextZoom(75);
                    break;
                case 5:
                    webSettings.setTextZoom(50);
                    break;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
                    !prefs.isThirdPartyEnabled());
        } // End if Lollipop
    }

    /**
     * Exposed to pages as HTMLOUT. showHTML is called on a WebView background thread, and
     * onHtmlReceived hands the text to parseHtmlVideos, which moves the parsing to an io thread.
     */
    public class MyJavaScriptInterface {
        @JavascriptInterface
        public void showHTML(String html_code) {

            onHtmlReceived(html_code);
        }

    }

    private void onHtmlReceived(String htmlCode) {
        parseHtmlVideos(htmlCode);
    }


    /**
     * This method applies settings that depend on static flags.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void configureSettings(WebSettings mWebSettings, Context context) {
        // Apart from mixed content, which depends on incognito mode and so needs the controller
        // already set, none of these settings read preferences. The app cache size is set only
        // below API 18, and smooth transition only below API 17.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebSettings.setEnableSmoothTransition(true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // From API 17, pages cannot start media playback without a user gesture.
            mWebSettings.setMediaPlaybackRequiresUserGesture(true);
        }
        // Mixed content: compatibility mode normally, never allowed in incognito.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !controller.isIncognito()) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // DOM storage, app cache and databases are on, with the default cache mode.
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setDatabaseEnabled(true);
        // Set zoom properties
        mWebSettings.setSupportZoom(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);

        // Enable features that access device assets
        mWebSettings.setAllowContentAccess(true);
        mWebSettings.setAllowFileAccess(true);
        // Set the standard text encoding
        mWebSettings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            // Disable universal access but keep file access enabled.
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        // Set cache and storage paths
        mWebSettings.setAppCachePath(context.getDir("appcache", 0).getPath());
        // Storage paths are app-private directories from getDir with mode 0; the database path is
        // set only before KitKat.
        mWebSettings.setGeolocationDatabasePath(context.getDir("geolocation", 0).getPath());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebSettings.setDatabasePath(context.getDir("databases", 0).getPath());
        }

    }

    /**
     * Enables the hardware layer, drawn with the color filter paint.
     */
    public void enableHardwareLayer() {
        // Needs a live webView. layerPaint's current filter is applied whenever the layer is
        // drawn.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, layerPaint);
    }

    public void disableHardwareLayer() {
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    /**
     * This method allows for color filters to be set on the WebView.
     */
    public void applyColorFilter(int value) {
        // Each mode sets the paint's filter before enabling the layer, so the layer draws with the
        // new filter. In mode 3, setConcat(invert, grayscale) applies the grayscale matrix first
        // and the inversion second. Values outside 0 to 3 leave the paint and the layer as they
        // were.
        grayscaleEnabled = false;
        switch (value) {
            case 0: // Normal. No inversion.
                layerPaint.setColorFilter(null);
                disableHardwareLayer();
                grayscaleEnabled = false;
                break;
            case 1: // Inverted. Just the colors.
                ColorMatrixColorFilter filterInvert = new ColorMatrixColorFilter(invertMatrix);
                layerPaint.setColorFilter(filterInvert);
                enableHardwareLayer();
                grayscaleEnabled = true;
                break;
            case 2: // Grayscale.
                ColorMatrix cm = new ColorMatrix();
                // Saturation 0 turns every color into a gray of the same luminance.
                cm.setSaturation(0);
                ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                layerPaint.setColorFilter(f);
                enableHardwareLayer();
                break;
            case 3: // Inverted grayscale.
                ColorMatrix invert = new ColorMatrix();
                invert.set(invertMatrix);
                ColorMatrix grayscale = new ColorMatrix();
                grayscale.setSaturation(0);
                ColorMatrix solarize = new ColorMatrix();
                solarize.setConcat(invert, grayscale);
                ColorMatrixColorFilter filterGrayscale = new ColorMatrixColorFilter(solarize);
                layerPaint.setColorFilter(filterGrayscale);
                enableHardwareLayer();
                grayscaleEnabled = true;
                break;
        }
    }

    /**
     * Rebuilds the home page file and loads it.
     */
    public void reloadHomePage() {
        if (webView != null) {
            webView.loadUrl(buildHomePage());
        }
    }


    public void loadUrl(String url) {
        if (webView != null) {


            webView.loadUrl(url);

        }


    }

    public Bitmap getTitleIcon() {
        return titleHolder.getIcon();
    }

    public String getTitleText() {
        return titleHolder.getText();
    }

    /**
     * Empty after destroy; while the view is alive this is whatever WebView reports, which can be
     * null before any load.
     */
    public String getCurrentUrl() {
        if (webView != null) {
            return webView.getUrl();
        } else {
            return "";
        }
    }

    /**
     * Tells a vertical swipe from the ACTION_DOWN and ACTION_UP positions. A downward swipe longer
     * than smallSize shows the toolbar only when the page is scrolled less than smallSize from the
     * top; an upward swipe longer than smallSize hides it. With smallSize at 30 px, down at y=500
     * and up at y=560 gives yDiff 60 and shows the bar at scrollY 0; up at y=440 gives -60 and
     * hides it.
     */
    class TouchListener implements View.OnTouchListener {
        float downY, currentY;
        int action;

        private TouchListener() {
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, @NonNull MotionEvent event) {
            // Show or hide the toolbar on vertical swipes
            if (view != null) {
                // Make sure the view is focused
                if (!view.hasFocus()) {
                    view.requestFocus();
                }
                action = event.getAction();
                currentY = event.getY();
                // Check for swipe
                if (action == MotionEvent.ACTION_DOWN) {
                    // Start of touch event
                    downY = currentY;
                } else if (action == MotionEvent.ACTION_UP) {
                    // End of touch event
                    float yDiff = currentY - downY;
                    if (yDiff > smallSize && view.getScrollY() < smallSize) {
                        controller.showActionBar();
                    } else if (yDiff < -smallSize) {
                        controller.hideActionBar();
                    }
                    // downY is reset after each gesture; move events are not tracked, only the
                    // down and up positions.
                    downY = 0;
                }
                // Every event, including the ones used for swipes, also reaches the gesture
                // detector.
                gestureDetector.onTouchEvent(event);
            }
            // Returning false keeps the WebView's own scrolling, clicking and text selection.
            return false;
        }
    }

    /**
     * Suppresses the long-press callback after a double tap: onDoubleTapEvent turns it off, and
     * the next onShowPress, which begins a fresh press, turns it back on.
     */
    class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean longPressEnabled = true;

        private CustomGestureListener() {
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            longPressEnabled = false;
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (longPressEnabled) {
                controller.onLongPress();
            }
        }

        @Override
        public void onShowPress(MotionEvent e) {
            longPressEnabled = true;
        }
    }

    public static void fetchVideos(final String url) {
        if (Util.isNetworkAvailable(App.appContext) && !url.startsWith("file:///")) {
            AppConfig.logInfo("Fetching url " + url);
            Observable.create(new Observable.OnSubscribe<ArrayList<Item>>() {
                @Override
                public void call(Subscriber<? super ArrayList<Item>> subscriber) {
                    try {
                        // ignoreContentType lets Jsoup return JSON and script responses, which it
                        // otherwise rejects.
                        String html = Jsoup.connect(url).ignoreContentType(true).execute().body();
                        subscriber.onNext(parseVideoLinks(html));
                        subscriber.onCompleted();
                    } catch (Exception ex) {
                        subscriber.onError(ex);
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ArrayList<Item>>() {
                        @Override
                        public void call(ArrayList<Item> items) {
                            // Empty results are dropped without a refresh broadcast.
                            if (items.size() > 0) {
                                App.broadcastRefresh();
                                addItems(items);
                                sendWaitingLinks();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    public static void parseHtmlVideos(final String htmlCode) {
        if (!htmlCode.startsWith("file:///")) {
            Observable.create(new Observable.OnSubscribe<ArrayList<Item>>() {
                @Override
                public void call(Subscriber<? super ArrayList<Item>> subscriber) {
                    try {
                        subscriber.onNext(parseVideoLinks(htmlCode));
                        subscriber.onCompleted();
                    } catch (Exception ex) {
                        subscriber.onError(ex);
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ArrayList<Item>>() {
                        @Override
                        public void call(ArrayList<Item> items) {
                            if (items.size() > 0) {
                                App.broadcastRefresh();
                                addItems(items);
                                sendWaitingLinks();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }

    }


    /**
     * Cuts the text between the "video_url" key and the following "/","postfix":" marker, strips
     * backslash escapes and rebuilds a CDN address from the part after the get_file prefix. The
     * alt URL block does the same for the second quality. Both blocks ignore the loop variable, so
     * the second pass finds the same URLs and the contains checks drop them. On an exception,
     * whatever was built so far is returned.
     */
    private static ArrayList<Item> parseMetacafe(String str) {
        AppConfig.logInfo("starting getMeta");
        ArrayList<Item> videoList = new ArrayList<>();
        try {

            String[] qualities = {"360", "720"};
            for (String quality : qualities) {
                // get link
                if (str.contains("\"video_url\":\"") & str.contains("/\",\"postfix\":\"")) {
                    String videoLink = str.substring(str.indexOf("\"video_url\":\"")
                            + "\"video_url\":\"".length(), str.indexOf("/\",\"postfix\":\"",
                            str.indexOf("\"video_url\":\"") + 1));
                    AppConfig.logInfo(videoLink);
                    videoLink = videoLink.replace("\\", "");
                    videoLink = videoLink.replace("\\", "");
                    videoLink = videoLink.replaceAll("\\\\", "");
                    if (videoLink.contains("http://www.metacafe.com/get_file/1/")) {
                        String key = videoLink.replace("http://www.metacafe.com/get_file/1/", "");
                        // The path runs from the first slash after the prefix, and "%07d" becomes
                        // "0000001"; for a key "12/ab/v%07d.mp4" the path becomes
                        // "/ab/v0000001.mp4", appended to the cdn videos base.
                        String videoPath = key.substring(key.indexOf("/"), key.length());
                        if (videoPath.contains("%07d")) {
                            videoPath = videoPath.replace("%07d", "0000001");
                            String videoUrl = "http://cdn.metacafe.com/videos" + videoPath;
                            AppConfig.logInfo(videoUrl);

                            Item item = new Item();
                            item.quality = qualities[0];
                            item.url = videoUrl;
                            item.name = FilenameUtils.getBaseName(
                                    item.url)
                                    + "_" + qualities[0];
                            item.size = Util.getFileSize(new URL(item.url));
                            // contains uses Item.equals, so an item with the same url is skipped.
                            if (!videoList.contains(item)) {
                                videoList.add(item);
                            }
                        }
                    }
                }
                // get link 2
                if (str.contains("\"video_alt_url\":\"") & str.contains("/\",\"video_alt_url_text\"")) {
                    String altLink = str.substring(str.indexOf("\"video_alt_url\":\"")
                            + "\"video_alt_url\":\"".length(),
                            str.indexOf("/\",\"video_alt_url_text\"",
                                    str.indexOf("\"video_alt_url\":\"") + 1));
                    AppConfig.logInfo(altLink);
                    altLink = altLink.replace("\\", "");
                    altLink = altLink.replace("\\", "");
                    altLink = altLink.replaceAll("\\\\", "");
                    if (altLink.contains("http://www.metacafe.com/get_file/1/")) {
                        String altKey = altLink.replace("http://www.metacafe.com/get_file/1/", "");
                        String altPath = altKey.substring(altKey.indexOf("/"), altKey.length());
                        if (altPath.contains("%07d")) {

                            altPath = altPath.replace("%07d", "0000001");
                            altPath = "http://cdn.metacafe.com/videos" + altPath;
                            AppConfig.logInfo(altPath);
                            Item item = new Item();
                            item.quality = qualities[1];
                            item.url = altPath;
                            item.name = FilenameUtils.getBaseName(item.url)
                                    + "_" + qualities[1];
                            item.size = Util.getFileSize(new URL(item.url));
                            if (!videoList.contains(item)) {
                                videoList.add(item);
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            AppConfig.logInfo("Excwption " +
                    "pars meta " + ex);
        }
        return videoList;
    }




    /**
     * For each quality label, builds the JSON fragment that precedes that quality's mp4 URL, takes
     * the text up to the next "}]" and strips the escapes. Items are not de-duplicated here; the
     * parseQualitiesJson results are appended, and addItems later filters repeats by url. One
     * exception stops the loop but keeps the items already built.
     */
    private static ArrayList<Item> parseDailymotion(String str) {
        ArrayList<Item> videoList = new ArrayList<>();
        try {
            String[] qualities = {"240", "380", "480", "720", "1080"};
            int qualityIndex = 0;
            for (String quality : qualities) {
                // Removing every backslash and then putting one back before "/mp4" leaves the
                // escaped form as it appears in the page; for index 1 the marker is
                // "380":[{"type":"video\/mp4","url":".
                String link = "\"240\":[{\"type\":\"video\\/mp4\",\"url\":\"".replace("240", qualities[qualityIndex]).replace("\\", "");
                String link2 = "\"}]".replace("\\", "");
                link = link.replace("video/mp4", "video\\/mp4");

                if (str.contains(link) & str.contains(link2)) {
                    // The end marker is searched from one past the start marker, so the URL runs
                    // to the first "}]" after it.
                    String link3 = str.substring(str.indexOf(link) + link.length(), str.indexOf(link2, str.indexOf(link) + 1));
                    AppConfig.logInfo(link3);
                    link3 = link3.replace("\\", "");
                    link3 = link3.replace("\\", "");
                    link3 = link3.replaceAll("\\\\", "");

                    Item item = new Item();
                    item.quality = quality;
                    item.url = link3;
                    item.name = FilenameUtils.getBaseName(link3)
                            + "_" + qualities[qualityIndex];
                    item.size = Util.getFileSize(new URL(link3));
                    videoList.add(item);

                }
                // qualityIndex follows the loop position, so the marker and the name use the same
                // label as quality.
                qualityIndex++;
            }
        } catch (Exception ex) {
            AppConfig.logInfo("Exception ex" + ex);
        }
        videoList.addAll(parseQualitiesJson(str));
        return videoList;
    }

    /**
     * Isolates the "qualities" member by cutting from its key to just before ,"reporting" and
     * wrapping the result in braces; "...,"qualities":{"720":[...]},"reporting":..." becomes
     * {"qualities":{"720":[...]}}. Without both markers the whole text is wrapped as it is. Any
     * exception empties the list, so the result is all or nothing.
     */
    private static ArrayList<Item> parseQualitiesJson(String jsonStr) {

        if (jsonStr.contains("\"qualities\":") && jsonStr.contains(",\"reporting\"")) {
            jsonStr = jsonStr.substring(jsonStr.indexOf("\"qualities\":"), jsonStr.indexOf(",\"reporting\""));
        }
        jsonStr = "{" + jsonStr + "}";
        ArrayList<Item> videoList = new ArrayList<>();
        try {
            AppConfig.logInfo(jsonStr);
            JSONObject root = new JSONObject(jsonStr);
            if (jsonStr.contains("qualities")) {
                JSONObject qualObj = root.getJSONObject("qualities");
                Iterator<String> iterator = qualObj.keys();
                while (iterator.hasNext()) {
                    String currentKey = iterator.next();
                    JSONArray formats = qualObj.getJSONArray(currentKey);
                    for (int index = 0; index < formats.length(); index++) {
                        JSONObject videoitm = formats.getJSONObject(index);
                        AppConfig.logInfo("type " + videoitm.getString("type"));
                        // Only mp4 entries are kept; other types of the same quality are skipped.
                        if (videoitm.getString("type").equals("video/mp4")) {
                            Item item = new Item();
                            item.quality = currentKey;
                            item.url = videoitm.getString("url");
                            item.name = FilenameUtils.getBaseName(videoitm.getString("url"));
                            item.size = Util.getFileSize(new URL(item.url));
                            videoList.add(item);

                        }
                    }
                }

            } else {
                AppConfig.logInfo("has no qualities");
            }
        } catch (Exception ex) {
            AppConfig.logInfo("Exception parseVim" + ex);
            videoList.clear();
        }
        return videoList;
    }

    /**
     * Walks request, then files, then progressive in a JSON document and makes one item per entry
     * from its quality and url, named with the URL base name, "_" and the quality. The whole input
     * must be valid JSON; any failure returns an empty list.
     */
    private static ArrayList<Item> parseRequestJson(String jsonStr) {

        ArrayList<Item> videoList = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(jsonStr);
            if (root.has("request")) {
                JSONObject request = root.getJSONObject("request");
                if (request.has("files")) {
                    JSONObject files = request.getJSONObject("files");
                    if (files.has("progressive")) {
                        JSONArray progressiveitems = files.getJSONArray("progressive");
                        for (int index = 0; index < progressiveitems.length(); index++) {
                            JSONObject videoitm = progressiveitems.getJSONObject(index);
                            Item item = new Item();
                            item.quality = videoitm.getString("quality");
                            item.url = videoitm.getString("url");
                            item.name = FilenameUtils.getBaseName(videoitm.getString("url"))
                                    + "_" + item.quality;
                            item.size = Util.getFileSize(new URL(item.url));
                            videoList.add(item);

                        }
                    } else {
                        AppConfig.logInfo("has no progressive json");
                    }
                } else {
                    AppConfig.logInfo("has no files json");
                }
            } else {
                AppConfig.logInfo("has no result json");
            }
        } catch (Exception ex) {
            AppConfig.logInfo("Exception parseVim" + ex);
            videoList.clear();
        }
        return videoList;
    }

    /**
     * Synchronized on the class, like addItems and sendWaitingLinks, because items arrive both
     * from AsyncTask threads and from the main thread.
     */
    public static synchronized void addItem(Item item) {
        if (!pendingItems.contains(item)) pendingItems.add(item);
    }

    public static synchronized void addItems(ArrayList<Item> items) {
        for (Item item : items) {
            if (!pendingItems.contains(item)) pendingItems.add(item);
        }
    }

    /**
     * Queues every pending item whose url does not appear in the raw downloads JSON text, then
     * empties the list. The name is the sanitized page base name, the sanitized URL base name, "_"
     * and the quality, so title "Trip", url ".../v/clip.mp4" and quality "720" give the sanitized
     * forms of "Trip" and "clip" followed by "_720". Items from the vimeo fallback and the generic
     * pass already carry a leading "_" in quality, so they end up with two.
     */
    public static synchronized void sendWaitingLinks() {
        if (pendingItems.size() > 0) {
            String pageName = getPageBaseName();
            String downloadsJson = JsonHelper.readDownloadsJson();
            for (Item item : pendingItems) {
                if (!downloadsJson.contains(item.url)) {
                    App.queueDownload(item.url, Util.sanitizeFileName(pageName)
                            + Util.sanitizeFileName(FilenameUtils.getBaseName(item.url)) + "_" + item.quality, item.size);
                }
            }
            AppConfig.logInfo(pendingItems.size() + " links sent for waiting");
            pendingItems.clear();
            pendingItems = new ArrayList<>();
        }
    }

    /**
     * getBaseName drops everything up to the last slash and after the last dot, so a title like
     * "Watch v2.0" yields "Watch v2".
     */
    private static String getPageBaseName() {
        return FilenameUtils.getBaseName(pageTitle);
    }

    /**
     * Runs every site parser whose marker appears in the text, then a generic pass, and returns
     * everything found, duplicates included; addItems filters them later. The markers are plain
     * substrings: "data-store=" with "data-sigil=", "tacafe.com\/get_file", "ailymotio" and
     * "vimeo".
     */
    public static ArrayList<Item> parseVideoLinks(String html) throws MalformedURLException {
        int count = 0;
        int index = 0;
        ArrayList<Item> vidItems = new ArrayList<>();
        //handle facebook
        if (html.contains("data-store=") & html.contains("data-sigil=")) {
            while (index != -1) {
                index = html.indexOf("data-store=", index);
                if (index != -1) {
                    index += "data-store=".length();
                    count++;
                }
            }
            for (int j = 0; j < count; j++) {
                String head1 = html.substring(html.indexOf("data-store="), html.indexOf("data-sigil="));
                AppConfig.logInfo("fb vid " + head1);
                html = html.substring(html.indexOf("data-sigil=") + "data-sigil=".length(), html.length() - 1);
            }
        }
        //handle metacafe
        if (html != null && html.contains("tacafe.com\\/get_file")) {
            ArrayList<Item> items = parseMetacafe(html);
            if (items.size() == 0) {
                AppConfig.logInfo("meta string was " + html);
            }
            AppConfig.logInfo("meta vid size " + items.size());
            if (items.size() > 0) {
                vidItems.addAll(items);
            }
        }
        if (html.contains("ailymotio")) {
            ArrayList<Item> items = parseDailymotion(html);
            AppConfig.logInfo("daily vide size " + items.size());
            if (items.size() > 0) {
                vidItems.addAll(items);

            }

        }
        // Request JSON is tried first; if it yields nothing, every host-matching URL from
        // extractUrls becomes an item with quality "_0", "_1" and so on in found order, named
        // after the page.
        if (html.contains("vimeo")) {
            ArrayList<Item> items = parseRequestJson(html);
            if (items.size() == 0) {
                ArrayList<String> urls = extractUrls(html);
                for (int i = 0; i < urls.size(); i++) {
                    Item item = new Item();
                    item.quality = "_" + i;
                    item.url = urls.get(i);
                    item.name = Util.sanitizeFileName(getPageBaseName())
                            + "_" + FilenameUtils.getBaseName(urls.get(i));
                    item.size = Util.getFileSize(new URL(urls.get(i)));
                    items.add(item);


                }
            }
            if (items.size() == 0) {
                AppConfig.logInfo("viemo string was " + html);
            }
            AppConfig.logInfo("vimeo vide size " + items.size());
            if (items.size() > 0) {
                vidItems.addAll(items);

            }

        }
        {
            // The generic pass adds each extracted URL once per video host it contains; quality is
            // "_" plus the key from Util.getUrlKey with "DATA_" removed.
            ArrayList<String> urls = extractUrls(html);
            ArrayList<String> hostLists = Util.getVideoHosts();

            for (String url : urls) {
                for (String host : hostLists) {
                    if (url.contains(host)) {
                        Item item = new Item();
                        String key = Util.getUrlKey(url).replace("DATA_", "");

                        item.quality = "_" + key;
                        item.url = url;
                        item.name = FilenameUtils.getBaseName(url);
                        item.size = Util.getFileSize(new URL(url));
                        vidItems.add(item);
                    }
                }
            }

        }
        return vidItems;
    }


    /**
     * One candidate download: display name, source url, quality label, and size, which starts at
     * 0.
     */
    public static class Item {
        String name;
        String url;
        String quality;
        long size = 0;

        // The same link found twice is one item.
        @Override
        public boolean equals(Object o) {
            return o instanceof Item && url != null && url.equals(((Item) o).url);
        }

        @Override
        public int hashCode() {
            // Agrees with equals: items with equal urls share a hash; an item without a url hashes
            // to 0 and equals nothing, not even itself.
            return url == null ? 0 : url.hashCode();
        }

    }

    private static ArrayList<String> extractUrls(String input) {
        ArrayList<String> result = new ArrayList<>();
        if (input != null) {
            String str = input.replaceAll("\"", " ");
            ArrayList<String> hostLists = Util.getVideoHosts();
            Pattern pattern1 = Pattern.compile("\\(?\\b(http://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]");
            Matcher matcher = pattern1.matcher(str);
            while (matcher.find()) {
                String st = matcher.group();
                if (st.startsWith("(") && st.endsWith(")")) {
                    st = st.substring(1, st.length() - 1);
                }
                // Checked before the host loop, so an address already found is never added twice.
                if (!result.contains(st)) {
                    for (String str2 : hostLists) {
                        if (st.contains(str2)) {
                            result.add(st);
                            break;
                        }
                    }
                }
            }
            // The second pass uses the same pattern over the same text, so every address it finds
            // is already in result and nothing is added.
            Pattern pattern = Pattern.compile("\\(?\\b(http://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]");
            Matcher urlMatcher = pattern.matcher(str);

            while (urlMatcher.find()) {
                String astr = urlMatcher.group();
                if (astr.startsWith("(") && astr.endsWith(")")) {
                    astr = astr.substring(1, astr.length() - 1);
                }
                if (!result.contains(astr)) {
                    for (String str2 : hostLists) {
                        if (astr.contains(str2)) {
                            result.add(astr);
                            break;
                        }
                    }
                }
            }
        }
        return result;

    }

    /**
     * AsyncTask form of parseHtmlVideos: parses off the main thread, then adds and sends the
     * items; a null input or a parse failure yields null, and nothing is sent.
     */
    class ParseTaskOld extends AsyncTask<String, Integer, ArrayList<Item>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Item> doInBackground(String... strings) {
            try {
                if (strings != null && strings[0] != null) {
                    return parseVideoLinks(strings[0]);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Item> items) {
            super.onPostExecute(items);

            if (items != null) {
                addItems(items);
                sendWaitingLinks();
            }
        }
    }

    /**
     * Fetches a URL's body with Jsoup in the background and hands it to ParseTaskOld; a failed
     * fetch passes null, which ParseTaskOld ignores. owner must be set before execute, because
     * onPostExecute creates the parse task through it.
     */
    class FetchWebsiteDataOld extends AsyncTask<String, Integer, String> {
        AppWebView owner;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            String html = null;
            try {
                html = Jsoup.connect(strings[0]).ignoreContentType(true).execute().body();
            } catch (Exception ex) {
                if (ex.getLocalizedMessage() != null) {
                    AppConfig.logInfo(ex.getLocalizedMessage());
                }
            }
            return html;
        }

        @Override
        protected void onPostExecute(String html) {
            startParsing(html);
        }

        protected void startParsing(String html_code) {
            // owner.new binds the inner task to owner rather than to the enclosing tab.
            owner.new ParseTaskOld().execute(html_code);
        }
    }

}
