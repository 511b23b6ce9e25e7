/*
 * Gathers stateless helpers plus one set of lazily filled extension lists. The lists are static
 * and shared: init fills them, and every getter calls ensureInit first and hands back a copy.
 * getUrlKey, getDataType and getVideoHosts build on those getters to classify URLs and file names
 * by dotted extension. The other helpers, for sizes, file names, URLs, bitmaps, files and the
 * media store, keep no state and can be called in any order.
 */
package com.fast.fastest.all.video.downloader.helper.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.URLUtil;
import android.webkit.WebViewDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Static helpers: file types by extension, sizes, files, URLs, bitmaps and the media store.
 */
public class Util {

    // Extensions keep their dot. App.queueDownload matches them with the end of the URL's path,
    // list by list (image, audio, video, document, archive, other), and within a list the last
    // match wins, so an entry that is part of another (".doc" of ".docx") comes before it.
    private static ArrayList<String> imageExtensions;
    private static ArrayList<String> audioExtensions;
    private static ArrayList<String> videoExtensions;
    private static ArrayList<String> documentExtensions;
    private static ArrayList<String> archiveExtensions;
    private static ArrayList<String> otherExtensions;
    // Endings of video files, so a direct link to one is found on any site.
    private static ArrayList<String> videoEndings;
    // Video CDN parts whose file URLs carry no extension (parseMetacafe builds these).
    private static ArrayList<String> videoHostParts;

    /**
     * Fills the static lists. Called first in App.onCreate; the getters call it when needed.
     */
    public static synchronized void init() {
        // Calling init again replaces every list with a fresh one; copies already handed out by
        // the getters are not affected.
        imageExtensions = new ArrayList<>(Arrays.asList(".bmp", ".gif", ".png", ".webp", ".jpg", ".jpeg"));
        audioExtensions = new ArrayList<>(Arrays.asList(".wav", ".wma", ".ogg", ".flac", ".aac", ".m4a", ".mp3"));
        videoExtensions = new ArrayList<>(Arrays.asList(".mov", ".avi", ".wmv", ".mpg", ".mpeg", ".flv", ".mkv",
                ".3gp", ".m4v", ".webm", ".mp4"));
        documentExtensions = new ArrayList<>(Arrays.asList(".txt", ".rtf", ".odt", ".epub", ".doc", ".docx", ".xls",
                ".xlsx", ".ppt", ".pptx", ".pdf"));
        archiveExtensions = new ArrayList<>(Arrays.asList(".tar", ".tgz", ".bz2", ".gz", ".7z", ".rar", ".zip"));
        otherExtensions = new ArrayList<>(Arrays.asList(".exe", ".iso", ".apk"));
        videoEndings = new ArrayList<>(Arrays.asList(".mp4", ".webm", ".3gp", ".m4v", ".mkv", ".flv"));
        videoHostParts = new ArrayList<>(Arrays.asList("cdn.metacafe.com/videos/"));
    }

    private static void ensureInit() {
        // videoEndings stands for all the lists: null means init has not run yet in this process.
        if (videoEndings == null) {
            init();
        }
    }

    public static ArrayList<String> getImageExtensions() {
        ensureInit();
        // Returns a copy, so a caller that adds or removes entries leaves the shared list
        // unchanged.
        return new ArrayList<>(imageExtensions);
    }

    public static ArrayList<String> getAudioExtensions() {
        ensureInit();
        return new ArrayList<>(audioExtensions);
    }

    public static ArrayList<String> getVideoExtensions() {
        ensureInit();
        return new ArrayList<>(videoExtensions);
    }

    public static ArrayList<String> getDocumentExtensions() {
        ensureInit();
        return new ArrayList<>(documentExtensions);
    }

    public static ArrayList<String> getArchiveExtensions() {
        ensureInit();
        return new ArrayList<>(archiveExtensions);
    }

    public static ArrayList<String> getOtherExtensions() {
        ensureInit();
        return new ArrayList<>(otherExtensions);
    }

    /**
     * What the page parsers look for in a URL: video CDN parts and the endings of video files.
     * No two entries occur together in an ordinary video URL, so a URL is added once.
     */
    public static ArrayList<String> getVideoHosts() {
        ensureInit();
        // Host parts come first, then the endings, so the list starts "cdn.metacafe.com/videos/",
        // ".mp4", ".webm".
        ArrayList<String> hosts = new ArrayList<>(videoHostParts);
        hosts.addAll(videoEndings);
        return hosts;
    }

    /**
     * Parts of intercepted request URLs that are media files themselves; page and script URLs
     * hold none of them.
     */
    public static ArrayList<String> getInterceptHosts() {
        return getVideoHosts();
    }

    /**
     * The DATA_ type of a URL, by the lists and in the order App.queueDownload uses;
     * DATA_OTHER when no list matches.
     */
    public static String getUrlKey(String url) {
        String[] types = {"DATA_IMAGE", "DATA_AUDIO", "DATA_VIDEO", "DATA_DOC", "DATA_ZIP", "DATA_OTHER"};
        ArrayList<ArrayList<String>> lists = typeLists();
        for (int i = 0; i < types.length; i++) {
            for (String extension : lists.get(i)) {
                if (url.contains(extension)) {
                    return types[i];
                }
            }
        }
        return "DATA_OTHER";
    }

    /**
     * The DATA_ type of a dotted extension such as ".mp4"; DATA_OTHER when it is in no list.
     */
    public static String getDataType(String ext) {
        // Only the first five lists are checked, each against the whole lower-cased string. ".MP4"
        // gives DATA_VIDEO, while "mp4" without its dot, or ".apk" from the other list, falls
        // through to DATA_OTHER.
        String[] types = {"DATA_IMAGE", "DATA_AUDIO", "DATA_VIDEO", "DATA_DOC", "DATA_ZIP"};
        ArrayList<ArrayList<String>> lists = typeLists();
        String extension = ext == null ? "" : ext.toLowerCase(Locale.US);
        for (int i = 0; i < types.length; i++) {
            if (lists.get(i).contains(extension)) {
                return types[i];
            }
        }
        return "DATA_OTHER";
    }

    private static ArrayList<ArrayList<String>> typeLists() {
        ArrayList<ArrayList<String>> lists = new ArrayList<>();
        lists.add(getImageExtensions());
        lists.add(getAudioExtensions());
        lists.add(getVideoExtensions());
        lists.add(getDocumentExtensions());
        lists.add(getArchiveExtensions());
        lists.add(getOtherExtensions());
        return lists;
    }

    /**
     * The dotted, lower-case extension of a file name: "clip.MP4" gives ".mp4", "clip" gives "".
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        // Only the part after the last '/' is looked at, so a dot in a folder name is ignored:
        // "/a.b/clip" gives "".
        String fileName = name.substring(name.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        // A trailing dot gives "" rather than "."; a name that is only an extension, such as
        // ".nomedia", gives itself.
        if (dot < 0 || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot).toLowerCase(Locale.US);
    }

    /**
     * The dotted extension of a URL's path: "http://h/a/clip.mp4?x=1" gives ".mp4", "" when none.
     */
    public static String getFileExtension(String url) {
        if (url == null) {
            return "";
        }
        // Uri.getPath drops the query and fragment before the extension is taken; a URL with no
        // path gives "".
        String path = Uri.parse(url).getPath();
        return path == null ? "" : getExtension(path);
    }

    /**
     * Replaces the characters a file name can't hold with "_".
     */
    public static String sanitizeFileName(String name) {
        if (name == null) {
            return "";
        }
        // Replaces backslash, slash, colon, *, ?, double quote, <, >, | and control characters,
        // then trims the ends: " a/b:c?.mp4" gives "a_b_c_.mp4".
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
    }

    /**
     * Byte count as text, in units of 1000 (kB, MB) when si, else of 1024 (KiB, MiB).
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Below one unit the plain count is shown: 999 with si gives "999 B".
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp is the whole number of units the count spans. 1536 bytes with si false gives exp 1,
        // prefix "Ki" and "1.5 KiB"; 1500000 with si gives exp 2 and "1.5 MB". Even Long.MAX_VALUE
        // reaches only exp 6, the "E" prefix.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /**
     * The length the server gives for a URL, asked with HEAD and then with GET headers;
     * 0 when it is unknown or the request fails.
     */
    public static long getFileSize(URL url) {
        long size = headerLength(url, "HEAD");
        // A HEAD answer without a usable length, including an error status, leads to one GET whose
        // headers alone are read before disconnect.
        if (size <= 0) {
            size = headerLength(url, "GET");
        }
        // Zero and negative lengths both become 0, the value DownloadItem uses for an unknown
        // size.
        return size > 0 ? size : 0;
    }

    private static long headerLength(URL url, String method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            // Each request waits at most 10 s to connect and 10 s per read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Without this a gzip transfer hides the file's length.
            connection.setRequestProperty("Accept-Encoding", "identity");
            // getResponseCode sends the request; error statuses count as an unknown length rather
            // than throwing.
            if (connection.getResponseCode() >= 400) {
                return 0;
            }
            String length = connection.getHeaderField("Content-Length");
            // A length that is not a number throws NumberFormatException, which the catch below
            // turns into 0.
            return length == null ? 0 : Long.parseLong(length.trim());
        } catch (Exception e) {
            return 0;
        } finally {
            if (connection != null) {
                // Runs on every return path, including the early ones, so no connection is left
                // open.
                connection.disconnect();
            }
        }
    }

    /**
     * True for an http or https URL with a host and no spaces, e.g. "https://example.org".
     */
    public static boolean isValidUrl(String url) {
        if (url == null || !URLUtil.isNetworkUrl(url.trim()) || url.trim().contains(" ")) {
            return false;
        }
        try {
            String host = new URL(url.trim()).getHost();
            return host != null && !host.isEmpty();
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * The host of a URL without "www.": "https://www.bing.com/search?q=" gives "bing.com".
     * A URL without a host (about:home) is returned as it is; null gives "".
     */
    public static String getDomainName(String url) {
        if (url == null) {
            return "";
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + url);
        }
        String host = uri.getHost();
        if (host == null || host.isEmpty()) {
            return url;
        }
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Returns false when there is no active network, when that network is not connected, or
        // when the service is missing.
        return info != null && info.isConnected();
    }

    public static int dpToPx(int dp) {
        // Uses the system density, not a context's: 24 dp at density 2.0 gives 48 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Scales a page icon to the size the tab list shows (24dp square).
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int size = dpToPx(24);
        // The result is always square, so a non-square icon is stretched; filter true smooths the
        // scaling.
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    /**
     * The bitmap painted in one colour where it is not transparent.
     */
    public static Bitmap tintedBitmap(Bitmap bitmap, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps each source pixel's alpha and replaces its colour, so edges stay soft and
        // transparent pixels stay transparent. The original bitmap is left unchanged.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    public static Bitmap convertDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // The drawable's own bitmap is returned, not a copy, so changing it changes the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1 and are drawn onto a 1 by 1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the caller's drawable too, and its old bounds are not restored.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Intent newEmailIntent(Context context, String to, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser toward mail apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_CC, cc);
        return intent;
    }

    /**
     * Clears what the web views keep of the pages visited: saved form data and HTTP logins.
     */
    public static void clearHistory(Context context) {
        WebViewDatabase database = WebViewDatabase.getInstance(context);
        database.clearFormData();
        database.clearHttpAuthUsernamePassword();
    }

    /**
     * Replaces the file's content with the text (UTF-8). A failure is ignored.
     */
    public static void writeToFile(File file, String content) {
        OutputStream out = null;
        try {
            // false means the file is truncated, not appended to. content must not be null, since
            // only IOException is caught.
            out = new FileOutputStream(file, false);
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    public static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the length at open, and reads stop when it is full or at
            // end of file. Bytes added later are left out, a shorter file gives only what was
            // read, and an empty file gives "".
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } finally {
            // Closed even when a read throws; the exception still reaches the caller.
            in.close();
        }
    }

    private static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                // A close failure is only logged, so writeToFile never throws.
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The where clause that selects the file's row in the media store, or null when it has none.
     */
    public static String queryMediaStore(File file, ContentResolver resolver) {
        Uri uri = MediaStore.Files.getContentUri("external");
        // Looks the file up by its absolute path in the DATA column of the external Files table.
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                // Only the first match is used: a row with id 42 gives "_id=42", a clause ready
                // for removeFromMediaStore.
                return MediaStore.Files.FileColumns._ID + "=" + cursor.getLong(0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes the file's media store row by the where clause of queryMediaStore; a null clause (no
     * row found) has nothing to delete.
     */
    public static void removeFromMediaStore(Context context, File file, String where) {
        if (where != null) {
            // The check also keeps a null selection, which a content provider applies to every
            // row, away from delete.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), where, null);
        }
    }

    public static void scanMediaFiles(Context context, String[] paths, String[] mimeTypes) {
        // Returns before the scan finishes; with a null callback, no one is told when it does.
        MediaScannerConnection.scanFile(context, paths, mimeTypes, null);
    }
}
