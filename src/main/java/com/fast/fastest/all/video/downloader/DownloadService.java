/*
 * A start intent passes through onStartCommand to startDownload, which builds a DownloadItem,
 * saves it as in progress, registers a DownloadTask in Maps.dtMap and runs it on the shared thread
 * pool. The task's callbacks return through taskListener to report, which finds the saved record
 * with the task's id and hands it to updateStatus. updateStatus is the one place where a record is
 * saved, broadcast and shown in the notification. The item id is the start time in milliseconds,
 * and it ties together the saved record, the task and the map key.
 */
package com.fast.fastest.all.video.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.fast.fastest.all.video.downloader.down.DownloadItem;
import com.fast.fastest.all.video.downloader.down.JsonHelper;
import com.fast.fastest.all.video.downloader.helper.MyIntents;
import com.fast.fastest.all.video.downloader.helper.util.Util;
import com.matsuhiro.android.download.DownloadTask;
import com.matsuhiro.android.download.DownloadTaskListener;
import com.matsuhiro.android.download.Maps;

import java.io.File;

/**
 * Runs the downloads. A SERVICE_ACTION intent of TYPE 1002 starts one; every change of a download
 * is saved as its record and broadcast as DOWNLOAD_ACTION for the downloads list.
 */
public class DownloadService extends Service {

    /**
     * Turns a task's reports into updateStatus calls. The item is rebuilt from the task's record,
     * so a task whose record was removed reports nothing.
     */
    public static DownloadTaskListener taskListener = new DownloadTaskListener() {
        @Override
        public void onProgress(DownloadTask task, long downloaded, long total) {
            report(task, downloaded, total, "STATUS_IN_PROGRESS", null);
        }

        @Override
        public void onCompleted(DownloadTask task, long downloaded, long total) {
            report(task, downloaded, total, "STATUS_COMPLETED", null);
        }

        @Override
        public void onFailed(DownloadTask task, long downloaded, long total, String error) {
            report(task, downloaded, total, "STATUS_FAILED", error);
        }
    };

    /**
     * Scans every saved download for the task's id and overwrites only the byte counts before
     * updateStatus works out the percentage from them.
     */
    private static void report(DownloadTask task, long downloaded, long total, String status, String error) {
        for (DownloadItem item : JsonHelper.getDownloads()) {
            if (item.getId() == task.getId()) {
                item.setDownloaded(downloaded);
                item.setTotal(total);
                updateStatus(item, status, error);
                return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All four checks must pass; any other intent reaches this service without starting
        // anything.
        if (intent != null && MyIntents.SERVICE_ACTION.equals(intent.getAction())
                && intent.getIntExtra(MyIntents.TYPE, 0) == 1002 && intent.hasExtra(MyIntents.URL)) {
            startDownload(intent.getStringExtra(MyIntents.URL), intent.getStringExtra(MyIntents.NAME),
                    intent.getStringExtra(MyIntents.DATA_TYPE));
        }
        // START_NOT_STICKY means a download cut short by the process being killed is not restarted
        // by the system.
        return START_NOT_STICKY;
    }

    private void startDownload(String url, String name, String dataType) {
        // "clip.mp4" gives name "clip" and extension ".mp4"; a name without one takes the URL's
        String ext = Util.getExtension(name);
        if (ext.isEmpty()) {
            ext = Util.getFileExtension(url);
        } else {
            name = name.substring(0, name.length() - ext.length());
        }
        String dir = App.getDownloadDir(this);
        // a file of that name already there gets the time between name and extension, as
        // App.queueDownload does, so that the task does not continue it
        if (new File(dir, name + ext).exists()) {
            // For example, with clip.mp4 already present the name becomes clip_ followed by the
            // current milliseconds; the new name is not checked again.
            name = name + "_" + System.currentTimeMillis();
        }
        DownloadItem item = new DownloadItem();
        // The start time becomes the id used by the record, the task and Maps.dtMap.
        item.setId(System.currentTimeMillis());
        item.setUrl(url);
        // a name typed without extension sends DATA_OTHER: type it by the extension
        item.setType(dataType == null || dataType.isEmpty() || dataType.equals("DATA_OTHER") ? Util.getDataType(ext) : dataType);
        item.setFilePath(new File(dir, name + ext).getPath());
        item.setTimestamp(System.currentTimeMillis());
        // The record is saved and broadcast before the task exists, so the list shows the download
        // even before its first progress report.
        updateStatus(item, "STATUS_IN_PROGRESS", null);

        // Path, name, extension and type come back out of the item, so the task writes exactly the
        // file path that was saved in the record.
        DownloadTask task = new DownloadTask(App.appContext, item.getId(), url, item.getName(), item.getPath(),
                item.getExtension(), item.getDataType(), taskListener, false, System.currentTimeMillis());
        // Added before the task is started: a task that fails at once calls updateStatus, which
        // removes this entry, and putting it after execution could leave a finished task in the
        // map.
        Maps.dtMap.put(item.getId(), task);
        // THREAD_POOL_EXECUTOR lets several downloads run in parallel, where plain execute() would
        // run them one after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        App.broadcastStarted();
    }

    /**
     * Sets the status, saves the record, tells the downloads list and updates the notification. A
     * download that is no longer in progress leaves Maps.dtMap.
     */
    public static void updateStatus(DownloadItem item, String status, String error) {
        item.setStatus(status);
        // An unknown or zero total leaves the progress as it was. Otherwise, 250 of 1000 bytes
        // gives 25; the long product is divided before the cast to int.
        if (item.getTotal() > 0) {
            item.setProgress((int) (item.getDownloaded() * 100 / item.getTotal()));
        }
        // The record is saved first, so the getDownloads call for the notification below already
        // sees the new status.
        saveRecord(item);

        Intent intent = new Intent(MyIntents.DOWNLOAD_ACTION);
        intent.putExtra(MyIntents.REFRESH, true);
        intent.putExtra(MyIntents.DATA, item);
        if (error != null) {
            intent.putExtra(MyIntents.ERROR, error);
        }
        // A local broadcast reaches only receivers inside this process.
        LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(intent);

        // Any status other than the exact STATUS_IN_PROGRESS string drops the task from the map,
        // whether the download completed or failed.
        if (!status.equals("STATUS_IN_PROGRESS")) {
            Maps.dtMap.remove(item.getId());
        }
        // The notification is rebuilt from all saved records, not just this one.
        App.showDownloadNotification(JsonHelper.getDownloads(), null);
    }

    // The record's data_path is the full file path, which JsonHelper.getDownloads reads back.
    public static void saveRecord(DownloadItem item) {
        JsonHelper.saveDownload(item.getId(), item.getUrl(), "", "", item.getDataType(), item.getFilePath(),
                item.getStatus(), item.getDownloaded(), item.getTotal());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound: returning null refuses every bind.
        return null;
    }
}
