/*
 * Application-wide state and helpers for a download app. onCreate fills the static fields
 * (context, main-thread handler, preferences, private JSON files and notification objects), then
 * starts DownloadService. The static methods below assume onCreate has already run. queueDownload
 * turns a URL into a DownloadItem: the type comes from the URL's extension and the destination
 * from the folder getDownloadDir names, and the item is handed on through a local ADD_WAIT
 * broadcast. The other broadcast helpers send further local intents. showDownloadNotification sums
 * the item statuses into one notification that opens Start on its downloads view.
 */
package com.fast.fastest.all.video.downloader;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.fast.fastest.all.video.downloader.down.DownloadItem;
import com.fast.fastest.all.video.downloader.helper.MyIntents;
import com.fast.fastest.all.video.downloader.helper.util.Util;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class App extends Application {

    /**
     * Set in onCreate and null before it runs, so none of the static helpers here may be called
     * earlier.
     */
    public static Context appContext;
    // Handler to the main thread
    public static Handler handler;
    public static boolean initialized = false;
    public static File fileManagerFile = null;

    public static SharedPreferences prefs;
    public static File dataFile = null;
    public static File dataFileCopy = null;

    public static File trackFile = null;

    public static File sentFile = null;

    public static NotificationCompat.Builder notificationBuilder;
    public static NotificationManager notificationManager;

    static String cachedDownloadDirSetting;
    /**
     * Read by getDownloadFolder, which uses cachedDownloadDir only when cachedDownloadDirSetting
     * is the very String object that getDownloadDir returns.
     */
    static File cachedDownloadDir;
    public static String appTag = "AllVideoDownloader";
    public static boolean exitInterstitialShown = false;
    public static boolean settingsInterstitialShown = false;

    @Override
    public void onCreate() {

        super.onCreate();
        // Crash reporting starts before the try, so a failure in the setup below can still be
        // reported; the catch itself only logs.
        Fabric.with(this, new Crashlytics(),new Answers());
        try {
            appContext = this.getApplicationContext();
            prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            // onCreate runs on the main thread, so this Handler is bound to the main looper.
            handler = new Handler();
            Util.init();
            // These four flags are reset on every process start, so what they record holds only
            // for the current launch.
            PrefsHelper.getInstance(appContext).putBoolean("interestital_shown", false);
            PrefsHelper.getInstance(appContext).putBoolean("exit_shown", false);
            PrefsHelper.getInstance(appContext).putBoolean("download_interestital_shown", false);
            PrefsHelper.getInstance(appContext).putBoolean("settings_interestital_shown", false);
            // getDir creates the named private directory if it is missing; only File objects are
            // made here, and the files themselves are not created.
            dataFile = new File(appContext.getDir("json", Context.MODE_PRIVATE), "data_filename");
            fileManagerFile = new File(appContext.getDir("file_manager", Context.MODE_PRIVATE), "filemanager_filename");
            dataFileCopy = new File(appContext.getDir("json", Context.MODE_PRIVATE), "data_filename");
            trackFile = new File(appContext.getDir("trackjson", Context.MODE_PRIVATE), "track_filename");
            sentFile = new File(appContext.getDir("sentjson", Context.MODE_PRIVATE), "sent_filename");
            notificationBuilder = new NotificationCompat.Builder(appContext);
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The service is started on every app start. Calling startService on a running service
            // delivers another start command and does not create a second instance.
            getApplicationContext().startService(new Intent(getApplicationContext(), DownloadService.class));

        } catch (Exception e) {
            // A failure skips every step after the failing one, leaving those static fields null
            // for later callers.
            AppConfig.logInfo("App exception " + e);

        }
    }

    public static Context getContext() {
        return appContext;
    }


    /**
     * Returns the DOWNLOAD_DIR preference, or when it is unset, the app-name folder under the
     * public Downloads directory (under the external storage root before API 8). mkdirs reports
     * failure only by returning false, which is ignored, so the path is returned even if the
     * folder could not be made.
     */
    static public String getDownloadDir(Context context) {
        String downloadDir;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            downloadDir = PrefsHelper.getInstance(getContext()).getString("DOWNLOAD_DIR", Environment.getExternalStorageDirectory().getPath() + File.separator + context.getString(R.string.name) + File.separator);
        } else {
            downloadDir = PrefsHelper.getInstance(getContext()).getString("DOWNLOAD_DIR", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + context.getString(R.string.name) + File.separator);
        }
        // create the directory if it does not exist
        File dir;
        try {
            dir = new File(downloadDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

        } catch (Exception e) {
            AppConfig.logInfo("exception in creating download dir" + e);
        }
        return downloadDir;
    }

    /**
     * Rebuilds the single download notification from the statuses in downloads. Id 1 is always
     * used, so each call replaces the previous notification. A fresh Builder is made on each call
     * so that style, text and progress from earlier calls don't carry over. A non-null mustRead
     * selects expanded BigTextStyle text instead of the one-line content text.
     */
    public static void showDownloadNotification(ArrayList<DownloadItem> downloads, String mustRead) {
        notificationBuilder = new NotificationCompat.Builder(appContext);
        Intent notificationIntent = new Intent(App.appContext, Start.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("downloads", true);
        // With request code 0 and flags 0, a matching PendingIntent that already exists is reused
        // as it stands.
        PendingIntent intent = PendingIntent.getActivity(App.appContext, 0, notificationIntent, 0);

        String status = "";
        int inProgress = 0, failed = 0, completed = 0, pending = 0, paused = 0, retrying = 0, connected = 0, warning = 0, validating = 0;
        try {
            for (DownloadItem item : downloads) {
                String st = item.getStatus();
                AppConfig.logInfo("notificationHelper status was " + st);
                // An item whose status is null, or not one of those listed, adds to no count.
                if (st != null) {
                    if (st.equals("STATUS_FAILED")) {
                        failed++;
                    } else if (st.equals("STATUS_PAUSED")) {
                        paused++;
                    } else if (st.equals("DATA_STATUS_CONNECTED")) {
                        connected++;
                    } else if (st.equals("STATUS_COMPLETED")) {
                        completed++;
                    } else if (st.equals("DATA_STATUS_PENDING")) {
                        pending++;
                    } else if (st.equals("STATUS_IN_PROGRESS")) {
                        inProgress++;
                    } else if (st.equals("DATA_STATUS_RETRY")) {
                        retrying++;
                    } else if (st.equals("DATA_STATUS_BLOCK_COMPLETE")) {
                        validating++;
                    } else if (st.equals("DATA_STATUS_WARN")) {
                        warning++;
                    }
                } else {
                    AppConfig.logInfo("notificationHelper status was null");
                }
            }
        } catch (Exception e1) {
        }


        // Only these five counts reach the text, in this order, and each part begins with a space.
        // For example, 2 in progress and 1 failed give " 2 <progress> 1 <failed>", with the string
        // resources filled in.
        if (inProgress > 0) {
            status = status + " " + inProgress + " " + appContext.getString(R.string.string_progress);
        }
        if (paused > 0) {
            status = status + " " + paused + " " + appContext.getString(R.string.string_paused);
        }
        if (pending > 0) {
            status = status + " " + pending + " " + appContext.getString(R.string.string_queued);
        }
        if (failed > 0) {
            status = status + " " + failed + " " + appContext.getString(R.string.string_failed);
        }
        if (completed > 0) {
            status = status + " " + completed + " " + appContext.getString(R.string.string_completed);
        }

        AppConfig.logInfo("notificationHelper status before notification " + status);

        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(),
                        R.drawable.ic_launcher))
                .setColor(appContext.getResources().getColor(R.color.primary_dark))
                .setContentTitle(appContext.getString(R.string.name))
                .setContentIntent(intent);
        // Both branches post the same text; only the branch with nothing in progress also sets a
        // full, determinate progress bar of 100 out of 100.
        if (inProgress > 0) {
            if (mustRead != null) {
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(status));
            } else {
                notificationBuilder.setContentText(status);
            }
            notificationBuilder.setOngoing(false);
            notificationManager.notify(1, notificationBuilder.build());


        } else {
            if (mustRead != null) {
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(status));
            } else {
                notificationBuilder.setContentText(status);
            }
            notificationBuilder.setProgress(100, 100, false).setOngoing(false);
            notificationManager.notify(1, notificationBuilder.build());

        }

    }

    /**
     * API 21 and later get the separate notification icon; earlier versions get the launcher icon.
     */
    private static int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_notification_download_icon : R.drawable.ic_launcher;
    }


    /**
     * Returns the download folder and creates it first if it is missing; queueDownload builds
     * every destination path on this folder.
     */
    private static File getDownloadFolder() {
        File downloadDir;
        if (cachedDownloadDirSetting != App.getDownloadDir(appContext.getApplicationContext())) {
            downloadDir = new File(App.getDownloadDir(appContext.getApplicationContext()));
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }


        } else {
            if (!cachedDownloadDir.exists()) {
                cachedDownloadDir.mkdirs();
            }
            downloadDir = cachedDownloadDir;
        }


        return downloadDir;

    }

    // The last id queueDownload gave: items queued in the same millisecond still differ.
    private static long lastQueuedId;

    /**
     * Ids strictly increase within the process: each is the clock time, unless that is not past
     * the last id. For example, two calls in millisecond 1000 give 1000, then 1001. The method is
     * synchronized so concurrent callers cannot receive the same id.
     */
    private static synchronized long newQueuedId() {
        lastQueuedId = Math.max(System.currentTimeMillis(), lastQueuedId + 1);
        return lastQueuedId;
    }

    /**
     * file_url must not be null, because the split runs outside the try. A length of 0 means the
     * size is unknown and it is left unset on the item. A URL whose path ends in no listed
     * extension is dropped with no broadcast.
     */
    public static void queueDownload(String file_url, String fileName, long length) {


        AppConfig.logInfo("sendWaitingIntent received for  " + file_url);
        // The URL without its query and fragment: the file's extension is at its end.
        String urlPath = file_url.split("[?#]")[0];
        // Without a name, the last path segment of the URL is used; e.g. "a/b/clip?x=1" gives
        // "clip".
        if (fileName == null) {
            fileName = FilenameUtils.getName(urlPath);
        }
        ArrayList<String> img_list = Util.getImageExtensions();
        ArrayList<String> aud_list = Util.getAudioExtensions();
        ArrayList<String> vid_list = Util.getVideoExtensions();
        ArrayList<String> doc_list = Util.getDocumentExtensions();
        ArrayList<String> zip_list = Util.getArchiveExtensions();
        ArrayList<String> sys_list = Util.getOtherExtensions();


        String type = "";
        String ext = "";
        AppConfig.logInfo("sendWaitingIntent filename was " + fileName);

        // The lists are tried in a fixed order: image, audio, video, document, archive, other. The
        // first list with any hit decides the type, and within a list the last matching extension
        // wins. An extension matches where the URL's path ends with it.
        for (String extension : img_list) {
            if (urlPath.endsWith(extension)) {
                type = "DATA_IMAGE";
                ext = extension;
            }
        }

        if (type.equals("")) {
            for (String extension : aud_list) {
                if (urlPath.endsWith(extension)) {
                    type = "DATA_AUDIO";
                    ext = extension;
                }
            }

        }

        if (type.equals("")) {
            for (String extension : vid_list) {
                if (urlPath.endsWith(extension)) {
                    type = "DATA_VIDEO";
                    ext = extension;
                }
            }
        }
        if (type.equals("")) {
            for (String extension : doc_list) {
                if (urlPath.endsWith(extension)) {
                    type = "DATA_DOC";
                    ext = extension;
                }
            }
        }
        if (type.equals("")) {
            for (String extension : zip_list) {
                if (urlPath.endsWith(extension)) {
                    type = "DATA_ZIP";
                    ext = extension;
                }
            }
        }
        if (type.equals("")) {
            for (String extension : sys_list) {
                if (urlPath.endsWith(extension)) {
                    type = "DATA_OTHER";
                    ext = extension;
                }
            }
        }

        if (!type.equals("")) {

            try {

                String destination_file;
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.setId(newQueuedId());
                downloadItem.setType(type);
                downloadItem.setExtension(ext);
                // A name that already ends in the extension ("clip.mp4") gets it once.
                if (fileName.endsWith(ext)) {
                    fileName = fileName.substring(0, fileName.length() - ext.length());
                }
                downloadItem.setFileName(fileName);
                // getCanonicalPath can throw an IOException; the catch below then logs it and the
                // download is not queued.
                destination_file = getDownloadFolder().getCanonicalPath() + File.separator + fileName + ext;
                //check existence of file

                boolean exists = (new File(destination_file)).exists();
                // A name already taken gets the current millisecond count appended: if "clip"+ext
                // exists, the path becomes "clip_<millis>"+ext. Only the file system is checked,
                // so another waiting item with the same name that has not been written yet is not
                // seen.
                if (exists) {
                    //rename file
                    destination_file = getDownloadFolder().getCanonicalPath() + File.separator + fileName + "_" + System.currentTimeMillis() + ext;
                }

                downloadItem.setFilePath(destination_file);
                downloadItem.setProgress(0);
                // Every new item starts as DATA_STATUS_WAITING with progress 0; the timestamp is
                // kept separately from the id.
                downloadItem.setStatus("DATA_STATUS_WAITING");
                downloadItem.setUrl(file_url);
                downloadItem.setTimestamp(System.currentTimeMillis());

                if (length != 0) {
                    downloadItem.setFileSize(length);
                }


                // LocalBroadcastManager delivers only to receivers registered in this process; the
                // item travels as the DATA extra.
                Intent intent = new Intent(MyIntents.ADD_WAIT);
                intent.putExtra(MyIntents.DATA, downloadItem);

                LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(intent);
                AppConfig.logInfo("sendWaitingIntent ADD_WAIT Called for " + file_url);
            } catch (Exception e) {
                AppConfig.logInfo("Excepton " + e);
            }


        }


    }

    /**
     * Sends REMOVE_WAIT first, then REFRESH through broadcastListChanged, in that order.
     */
    public static void broadcastRefresh() {
        Intent intent = new Intent(MyIntents.REMOVE_WAIT);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        broadcastListChanged();

    }

    public static void broadcastListChanged() {
        Intent intent = new Intent(MyIntents.REFRESH);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * Passes progress unchanged as the COUNT extra on a MAIN_ACTION intent, together with the
     * fixed ID extra.
     */
    public static void broadcastProgress(int progress) {
        Intent sendLevel = new Intent(MyIntents.MAIN_ACTION);
        sendLevel.putExtra(MyIntents.ID, 1004);
        sendLevel.putExtra(MyIntents.COUNT, progress); ////sending progress
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(sendLevel);
    }

    /**
     * Only the action is sent; the intent carries no extras.
     */
    public static void broadcastStarted() {
        Intent intent = new Intent(MyIntents.DOWNLOAD_TOAST);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

}
