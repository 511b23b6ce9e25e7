/*
 * Shows the stored download records in a list and lets the user open, share, rename, remove,
 * delete, pause, resume or restart each one. Records flow from JsonHelper.getDownloads into
 * itemList, which DownloadsAdapter displays. While the screen is resumed, DownloadReceiver passes
 * status broadcasts to refreshItem and refreshList. Running transfers are looked up in Maps.dtMap
 * by item id and cancelled there, and restarts go to DownloadService as intents. initViews creates
 * the adapter and receiver, so it has to run before onResume uses them.
 */
package com.fast.fastest.all.video.downloader.down;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.fast.fastest.all.video.downloader.App;
import com.fast.fastest.all.video.downloader.AppConfig;
import com.fast.fastest.all.video.downloader.Base;
import com.fast.fastest.all.video.downloader.DownloadService;
import com.fast.fastest.all.video.downloader.R;
import com.fast.fastest.all.video.downloader.helper.MyIntents;
import com.fast.fastest.all.video.downloader.helper.util.Util;
import com.fast.fastest.all.video.downloader.view.SpacesItemDecoration;
import com.matsuhiro.android.download.DownloadTask;
import com.matsuhiro.android.download.Maps;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the adapter's ItemClickListener, so row taps reach onClick and long presses reach
 * onItemLongClick.
 */
public class DownloadActivity extends Base implements DownloadsAdapter.ItemClickListener {


    public long pollInterval;
    DownloadReceiver receiver;
    protected final String dashboardTag = "DashboardActivity";
    /**
     * True between onResume and onPause. refreshList and refreshItem change itemList only while it
     * is true. It starts true, so updates that arrive before the first onResume still apply.
     */
    public boolean isResumed = true;
    /**
     * Passed to DownloadsAdapter in initViews. Each change made here is followed by a notify call
     * so the rows keep up with it.
     */
    protected ArrayList<Object> itemList = new ArrayList<>();
    protected RecyclerView recyclerView;
    /**
     * Row last tapped or long-pressed. The bottom-sheet callbacks read this field at the moment a
     * choice is made.
     */
    protected DownloadItem selectedItem = null;
    protected DownloadsAdapter adapter;
    // Actions disabled for the selected item: 0 redownload, 1 send, 2 remove, 3 delete, 4 pause/resume
    Integer[] blockedActions = null;
    /**
     * Set only after registration succeeds, so toggleReceiver(false) unregisters only a receiver
     * that was actually registered.
     */
    protected boolean receiverRegistered = false;
    String queueTag = "QueueFragment";
    // Runs the once-a-minute refresh; onDestroy drops it.
    protected final Handler refreshHandler = new Handler();


    /**
     * Completed items open in a viewer chosen by their extension, and any other item with a status
     * opens the action menu. Positions past the adapter's end and items with a null status do
     * nothing.
     */
    @Override
    public void onClick(View view, int position) {

        if (adapter.getItemCount() > position) {
            selectedItem = adapter.getItem(position);
            if (selectedItem.getStatus() != null) {
                if (selectedItem.getStatus().equals("STATUS_COMPLETED")) {
                    AppConfig.logInfo("path " + selectedItem.getPath() + " filename " + selectedItem.getName() + selectedItem.getExtension());
                    File file = new File(selectedItem.getPath(), selectedItem.getName() + selectedItem.getExtension());
                    // The MIME type comes from the file extension, so ".mp4" in the video list
                    // becomes "video/mp4". Unlisted extensions fall back to MimeTypeMap, which may
                    // return null.
                    String src_ext = Util.getExtension(file.getName()).toLowerCase();

                    String mime_type;

                    if (Util.getAudioExtensions().contains(src_ext)) {
                        // substring(1) drops the leading dot, so ".mp3" becomes "audio/mp3".
                        mime_type = "audio/" + src_ext.substring(1);
                    } else if (Util.getVideoExtensions().contains(src_ext)) {
                        mime_type = "video/" + src_ext.substring(1);
                    } else if (Util.getImageExtensions().contains(src_ext)) {
                        mime_type = "image/" + src_ext.substring(1);
                    } else {
                        // MimeTypeMap expects the extension without its dot, so ".pdf" is looked
                        // up as "pdf".
                        mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(src_ext.replace(".", ""));
                    }
                    openFile(file, mime_type);
                } else {
                    showItemMenu(position);
                }
            }
        }
    }

    /**
     * A long press opens the action menu for any item, completed ones included.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        showItemMenu(position);
    }

    /**
     * Builds the per-item bottom sheet from the item's status. In-progress or paused items allow
     * only delete and pause/resume. Failed items allow redownload and remove. Completed items
     * allow everything except pause/resume. Every other status allows only remove.
     */
    private void showItemMenu(int position) {
        String can_pause = "STATUS_IN_PROGRESS";
        String can_resume = "STATUS_PAUSED";
        String retry = "STATUS_FAILED";
        final String complete = "STATUS_COMPLETED";


        if (adapter.getItemCount() > position) {
            // App.initialized is the busy flag set by setBusy, so the menu does not open while an
            // AsyncDelete is running.
            if (!App.initialized) {
                selectedItem = adapter.getItem(position);
                // An item without a status blocks every action, not the last item's ones.
                blockedActions = null;

                if (selectedItem.getStatus() != null) {
                    if (selectedItem.getStatus().equals(can_pause) || selectedItem.getStatus().equals(can_resume)) {
                        blockedActions = new Integer[]{0, 1, 2};
                    } else if (selectedItem.getStatus().equals(retry)) {
                        blockedActions = new Integer[]{1, 3, 4};
                    } else if (selectedItem.getStatus().equals(complete)) {
                        blockedActions = new Integer[]{4};
                    } else if (selectedItem.getStatus().equals("STATUS_QUEUED") || selectedItem.getStatus().equals("DATA_STATUS_CONNECTED") || selectedItem.getStatus().equals("DATA_STATUS_RETRY")) {
                        blockedActions = new Integer[]{0, 1, 3, 4};
                    } else
                        blockedActions = new Integer[]{0, 1, 3, 4};
                }

                // The menu title is the item name. Each choice runs only when its number is absent
                // from blockedActions.
                new BottomSheet.Builder(this).title(selectedItem.getName()).sheet(R.menu.down_item).listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the id of the chosen entry from R.menu.down_item. Ids not
                        // matched below do nothing.
                        switch (which) {
                            case R.id.delete:
                                if (blockedActions != null && !Arrays.asList(blockedActions).contains(3)) {
                                    confirmDeleteFiles(selectedItem);
                                }
                                break;
                            case R.id.remove:
                                if (blockedActions != null && !Arrays.asList(blockedActions).contains(2)) {
                                    removeItem(selectedItem);
                                }
                                break;
                            case R.id.send:
                                if (blockedActions != null && !Arrays.asList(blockedActions).contains(1)) {
                                    shareItem(selectedItem);
                                }
                                break;
                            case R.id.pause_resume:
                                if (blockedActions != null && !Arrays.asList(blockedActions).contains(4)) {
                                    togglePauseResume(selectedItem);
                                }
                                break;
                            case R.id.rename:
                                // Rename checks the status itself rather than blockedActions, so
                                // it runs for completed items only.
                                if (complete.equals(selectedItem.getStatus())) RenameDialog.show(DownloadActivity.this, selectedItem);
                                break;
                            case R.id.redown:


                                // Redownload is unblocked only for completed and failed items. It
                                // drops the stored record and asks DownloadService to fetch the
                                // URL again.
                                if (blockedActions != null && !Arrays.asList(blockedActions).contains(0)) {
                                    if (selectedItem.getStatus() != null) {
                                        if (selectedItem.getStatus().equals("STATUS_FAILED")) {
                                            requestDownloadAction(selectedItem, "RESTART");
                                        } else {
                                            requestDownloadAction(selectedItem, "-");
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }).show();
            }
        }
    }

    /**
     * Creates the receiver, the adapter and the list view, and starts the one-minute refresh.
     * onResume calls refreshList and toggleReceiver, which use adapter and receiver, so this must
     * run first.
     */
    public void initViews() {


        receiver = new DownloadReceiver();

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            pollInterval = 10;
        } else pollInterval = 10;

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A one-column GridLayoutManager lays the rows out as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new DownloadsAdapter(itemList, getApplicationContext(), this);
        recyclerView.setAdapter(adapter);

        if (itemList.size() > 0) {
            findViewById(R.id.empty).setVisibility(View.GONE);
        }


        // Refresh the list once a minute
        // The runnable reposts itself after each run, which gives a refresh every 60000 ms until
        // the screen is destroyed.
        refreshHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                        refreshHandler.postDelayed(this, 60 * 1000);
                    }
                }, 60 * 1000);

    }


    /**
     * Sends the item's file through ACTION_SEND with a file URI and a MIME wildcard chosen by its
     * data type. A data type outside the four checked leaves the intent without a type.
     */
    public void shareItem(DownloadItem ditem) {

        Intent i = new Intent(Intent.ACTION_SEND);
        String dt = ditem.getDataType();
        if (dt.equals("DATA_VIDEO")) {
            i.setType("video/*");
        }

        if (dt.equals("DATA_AUDIO")) {
            i.setType("audio/*");
        }

        if (dt.equals("DATA_IMAGE")) {
            i.setType("image/*");
        }

        if (dt.equals("DATA_DOC")) {
            i.setType("doc/*");
        }


        // Name and extension are stored apart, so name "clip" and extension ".mp4" give "clip.mp4"
        // inside the item's folder.
        File f = new File(ditem.getPath(), ditem.getName() + ditem.getExtension());
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
        startActivity(Intent.createChooser(i, getString(R.string.share)));

    }

    /**
     * After confirmation, removes the row and the stored record and cancels the task of an
     * unfinished item. Deleting the file on disk is the separate confirmDeleteFiles path.
     */
    public void removeItem(final DownloadItem item) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alert.setTitle(item.getName());
        alert.setMessage(getString(R.string.confirm));
        alert.setIcon(R.drawable.ic_launcher);
        alert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (itemList.contains(item)) {
                            itemList.remove(item);
                        }


                        // The task under this id gets cancel() only for items that are not yet
                        // completed.
                        if (!"STATUS_COMPLETED".equals(item.getStatus())) {
                            if (Maps.dtMap.containsKey(item.getId())) {
                                DownloadTask task = Maps.dtMap.get(item.getId());
                                if (task != null) {
                                    task.cancel();
                                }
                            }
                        }


                        // The record leaves storage before refreshList reloads from JsonHelper.
                        // Otherwise refreshList would find the stored item missing from itemList
                        // and add it back.
                        JsonHelper.removeDownload(item.getId());
                        refreshList();
                        adapter.notifyDataSetChanged();


                    }
                }
        );
        alert.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                }
        );
        // Showing a dialog on a finishing activity can fail with a window error, so it is skipped
        // then.
        if (!isFinishing()) {
            alert.show();
        }

    }

    /**
     * On OK, the deletion runs off the UI thread in AsyncDelete; the dialog only starts it.
     */
    public void confirmDeleteFiles(final DownloadItem item) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        alert.setTitle(item.getName());
        alert.setMessage(getString(R.string.delete_files));
        alert.setIcon(R.drawable.ic_launcher);
        alert.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AsyncDelete asyncDelete = new AsyncDelete();
                        asyncDelete.execute(new DownloadItem[]{item});
                    }
                }
        );
        alert.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                }
        );
        if (!isFinishing()) {
            alert.show();
        }
    }

    /**
     * For an in-progress item, marks it paused, cancels its task and records the paused status
     * through DownloadService. For a paused item, builds a new DownloadTask for the same record,
     * registers it in Maps.dtMap and starts it. A null status hands the item to
     * requestDownloadAction. Any other status changes nothing before the list refresh.
     */
    protected void togglePauseResume(DownloadItem item) {
        String item_status;


        item_status = item.getStatus();


        if (item_status != null) {
            if (item_status.equals("STATUS_IN_PROGRESS")) {
                // The status is set on the item first, so the item reads as paused even when
                // Maps.dtMap has no task for it.
                item.setStatus("STATUS_PAUSED");

                if (Maps.dtMap.containsKey(item.getId())) {
                    DownloadTask task = Maps.dtMap.get(item.getId());
                    if (task != null) {
                        task.cancel();
                        DownloadService.updateStatus(item, "STATUS_PAUSED", null);
                    }
                }
            } else if (item_status.equals("STATUS_PAUSED")) {
                try {
                    // The id, URL, name, path and extension are reused so the new task targets the
                    // same record and file.
                    DownloadTask dtask = new DownloadTask(App.appContext, item.getId(), item.getUrl(), item.getName(), item.getPath(), item.getExtension(), item.getDataType(), DownloadService.taskListener, false, System.currentTimeMillis());
                    // The new task replaces any entry under this id, so a later pause or delete
                    // cancels this one.
                    Maps.dtMap.put(item.getId(), dtask);
                    // From Honeycomb on, AsyncTask.execute runs tasks one at a time, so
                    // THREAD_POOL_EXECUTOR lets a resumed download run alongside other tasks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        dtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        dtask.execute();
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        AppConfig.logWithTag(dashboardTag, "exception download task fragment " + e.getMessage());
                    }
                }
            }
        } else {
            requestDownloadAction(item, "AUTO");
        }
        refreshList();
    }

    /**
     * Calls cancel() on any task under the item's id and drops its stored record and row. It then asks
     * DownloadService, with type 1002, to fetch the URL again.
     */
    protected void requestDownloadAction(DownloadItem itemToDown, String action) {
        if (Maps.dtMap.containsKey(itemToDown.getId())) {
            DownloadTask task = Maps.dtMap.get(itemToDown.getId());
            if (task != null) {
                task.cancel();
            }
        }
        JsonHelper.removeDownload(itemToDown.getId());


        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction(MyIntents.SERVICE_ACTION);
        intent.putExtra(MyIntents.TYPE, 1002);


        intent.putExtra(MyIntents.URL, itemToDown.getUrl());
        intent.putExtra(MyIntents.NAME, itemToDown.getName());

        // The name is stored without its extension, so the type comes from the extension field.
        intent.putExtra(MyIntents.DATA_TYPE, Util.getDataType(itemToDown.getExtension()));

        startService(intent);

        // The row leaves the list at once. Its record is gone from JsonHelper, so refreshList will
        // not bring it back until storage holds it again.
        itemList.remove(itemToDown);
        adapter.notifyDataSetChanged();


    }

    @Override
    public void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + App.appContext.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + App.appContext.getPackageName())));
        }
    }

    @Override
    public void shareText(String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, App.appContext.getResources().getString(R.string.share));
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
    }

    @Override
    public void onResume() {
        super.onResume();

        isResumed = true;
        refreshList();
        toggleReceiver(true);

    }

    @Override
    protected void onDestroy() {
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // With isResumed false, refreshList and refreshItem leave itemList alone but still notify
        // the adapter or rebroadcast the waiting count.
        isResumed = false;
        toggleReceiver(false);
    }

    /**
     * Returns true when the file is gone. For an in-progress item it only checks that the file is
     * absent. For any other status it deletes the file and returns the result of File.delete. A
     * null status returns false and touches nothing.
     */
    protected boolean deleteDownloadedFile(DownloadItem item_obj) {

        File f;
        boolean isDeleted = false;

        if (item_obj.getStatus() != null) {
            if (item_obj.getStatus().equals("STATUS_IN_PROGRESS")) {
                try {
                    f = new File(item_obj.getPath() + File.separator + item_obj.getName() + item_obj.getExtension());
                    if (!f.exists()) {
                        isDeleted = true;
                    }
                } catch (NullPointerException e) {
                    if (e.getMessage() != null) {
                        AppConfig.logWithTag(dashboardTag, " download task cancelled " + e.getMessage());
                    }
                }
            } else {
                f = new File(item_obj.getPath() + File.separator + item_obj.getName() + item_obj.getExtension());
                isDeleted = f.delete();
            }
        }
        return isDeleted;
    }

    /**
     * Runs deleteItems on a background thread between setBusy(true) in onPreExecute and
     * setBusy(false) in handleResult. Only the first item passed is handled.
     */
    public class AsyncDelete extends AsyncTask {

        File file;
        /**
         * Set in the background step and read in handleResult on the UI thread. onPostExecute
         * follows doInBackground, so the value is in place by then.
         */
        DownloadItem item;


        protected AsyncDelete() {}

        protected Object doInBackground(Object[] items) {
            // The cast holds because confirmDeleteFiles passes a DownloadItem[] to execute, and
            // varargs hand that same array through.
            return deleteItems((DownloadItem[]) items);
        }

        protected void onPostExecute(Object result) {
            handleResult((Boolean) result);
        }

        protected void onPreExecute() {
            setBusy(DownloadActivity.this, true);
        }

        /**
         * cancel() is called on the item's task before the file is deleted.
         */
        protected Boolean deleteItems(DownloadItem... items) {
            item = items[0];
            if (Maps.dtMap.containsKey(item.getId())) {
                DownloadTask task = Maps.dtMap.get(item.getId());
                if (task != null) task.cancel();
            }

            return deleteDownloadedFile(item);
        }


        /**
         * Shows the success or failure message and clears the busy flag. It then drops the stored
         * record and the row whether or not the file was deleted.
         */
        protected void handleResult(Boolean success) {


            if (success) {
                showDeleteSuccess(item, file);
            } else showDeleteFailed(item, file);
            setBusy(DownloadActivity.this, false);


            // Removing the record before refreshList keeps the reload from JsonHelper from putting
            // the row back.
            JsonHelper.removeDownload(item.getId());

            if (itemList.contains(item)) {
                itemList.remove(item);
            }

            refreshList();
            adapter.notifyDataSetChanged();


        }

    }


    public void showDeleteFailed(DownloadItem item, File file) {
        if (!isFinishing()) {
            Snackbar.make(recyclerView, getString(R.string.delete_failed) + " " + item.getName(), Snackbar.LENGTH_SHORT).show();
        }
    }

    public void showDeleteSuccess(DownloadItem item, File file) {

        if (!isFinishing()) {
            Snackbar.make(recyclerView, getString(R.string.string_delete_success) + " " + item.getName(), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the file through a chooser. If no activity can handle the intent, a Snackbar reports
     * it instead of letting the exception escape.
     */
    public void openFile(File file, String mimetype) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(file), mimetype);
            startActivity(Intent.createChooser(i, getString(R.string.open_with)));
        } catch (ActivityNotFoundException anfe) {
            Snackbar.make(recyclerView, R.string.activity_not_found, Snackbar.LENGTH_SHORT).show();
        }
    }


    /**
     * App.initialized is set at once on the calling thread. The progress indicator is changed
     * through runOnUiThread because view changes belong on the UI thread, and onPreExecute and
     * onPostExecute both reach this method.
     */
    public void setBusy(final Activity activity, final boolean busy) {
        App.initialized = busy;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setProgressBarIndeterminateVisibility(busy);
            }
        });
    }

    /**
     * Local-broadcast receiver registered by toggleReceiver for five actions. onReceive passes
     * each intent to handleIntent.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }

        /**
         * Tests the intent against each case in turn. DOWNLOAD_ACTION with a REFRESH extra updates
         * one row, ADD_WAIT inserts a new waiting item and REMOVE_WAIT rebuilds the list from
         * storage. DOWNLOAD_TOAST shows a toast, and REFRESH as an action rebroadcasts the waiting
         * count. An ERROR extra travels to refreshItem with its item.
         */
        private void handleIntent(final Intent intent) {
            String item_error = null;

            // A refresh broadcast without a DATA extra is only logged, and the list stays as it
            // is.
            if (intent != null && intent.getAction().equals(MyIntents.DOWNLOAD_ACTION) && intent.hasExtra(MyIntents.REFRESH)) {
                AppConfig.logInfo("intent received in base download to refresh");

                if (intent.hasExtra(MyIntents.DATA)) {
                    DownloadItem item = intent.getParcelableExtra(MyIntents.DATA);
                    if (item != null) {
                        if (intent.hasExtra(MyIntents.ERROR))
                            item_error = intent.getStringExtra(MyIntents.ERROR);
                        refreshItem(item, item_error);
                    }
                } else {
                    AppConfig.logInfo("intent received in base download to refresh no data found");
                }
            }


            if (intent != null && intent.getAction().equals(MyIntents.ADD_WAIT)) {
                if (intent.hasExtra(MyIntents.DATA)) {
                    DownloadItem item = intent.getParcelableExtra(MyIntents.DATA);

                    // Adds only items whose URL readDownloadsJson does not contain, so a download
                    // already stored is not added twice.
                    if (item != null && !JsonHelper.readDownloadsJson().contains(item.getUrl())) {
                        AppConfig.logInfo("Intent received for ADD_WAIT  " + item.getUrl());
                        if (intent.hasExtra(MyIntents.ERROR))
                            item_error = intent.getStringExtra(MyIntents.ERROR);

                        // Ignore items whose URL is already listed
                        for (Object i : itemList) {
                            if (((DownloadItem) i).getUrl().equals(item.getUrl())) {
                                // Returning skips the later action checks too. A single intent has
                                // one action, so none of them would match anyway.
                                return;
                            }
                        }

                        // New items go through refreshItem, which puts DATA_STATUS_WAITING items
                        // at the top of the list.
                        if (!itemList.contains(item)) {
                            refreshItem(item, item_error);
                            updateWaitingCount();
                        }
                    }
                }
            }

            if (intent != null && intent.getAction().equals(MyIntents.REMOVE_WAIT)) {
                // The rebuild runs on the UI thread because it clears itemList, which the adapter
                // reads while drawing.
                runOnUiThread(new Runnable() {
                    public void run() {
                        AppConfig.logInfo("remove waiting called");

                        // Clearing first means rows no longer in storage disappear. Stored items
                        // with a null status are left out of the rebuilt list.
                        itemList.clear();
                        ArrayList<DownloadItem> ditems = JsonHelper.getDownloads();

                        for (DownloadItem ditem : ditems) {
                            if (ditem.getStatus() != null && !itemList.contains(ditem)) {
                                itemList.add(ditem);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                });

            }

            if (intent != null && intent.getAction().equals(MyIntents.DOWNLOAD_TOAST)) {
                Toast.makeText(DownloadActivity.this, R.string.string_download_added, Toast.LENGTH_SHORT).show();
            }

            // REFRESH as an action only rebroadcasts the waiting count. As an extra on
            // DOWNLOAD_ACTION it updates a row in the first branch.
            if (intent != null && intent.getAction().equals(MyIntents.REFRESH)) {
                updateWaitingCount();
            }
        }
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent inside this app reach the
     * receiver. Turning off when nothing is registered does nothing.
     */
    private void toggleReceiver(boolean turnOn) {
        if (turnOn) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(MyIntents.DOWNLOAD_ACTION);
                filter.addAction(MyIntents.ADD_WAIT);
                filter.addAction(MyIntents.REMOVE_WAIT);
                filter.addAction(MyIntents.REFRESH);
                filter.addAction(MyIntents.DOWNLOAD_TOAST);
                LocalBroadcastManager.getInstance(App.appContext).registerReceiver(receiver, filter);
                AppConfig.logInfo("search Receiver Registered");
                this.receiverRegistered = true;
            } catch (Exception e) {
                AppConfig.logInfo("exception in registering search receiver");
            }
        } else if (this.receiverRegistered) {
            this.receiverRegistered = false;
            LocalBroadcastManager.getInstance(App.appContext).unregisterReceiver(receiver);
        }
    }

    /**
     * Counts items in DATA_STATUS_WAITING and broadcasts the total, so three waiting items send 3.
     * An item without a status is not counted.
     */
    public void updateWaitingCount() {
        int count = 0;
        for (DownloadItem i : (ArrayList<DownloadItem>) (ArrayList) itemList) {
            if ("DATA_STATUS_WAITING".equals(i.getStatus())) {
                count++;
            }
        }
        // The count is broadcast even when it is zero, so listeners can clear a stale number.
        App.broadcastProgress(count);
    }

    /**
     * Appends each stored download not already in itemList, without removing any rows, then
     * notifies the adapter. runOnUiThread keeps that adapter update on the UI thread whoever the
     * caller is. The count broadcast at the end runs even while paused.
     */
    public void refreshList() {

        if (isResumed) {
            ArrayList<DownloadItem> ditems = JsonHelper.getDownloads();

            for (DownloadItem ditem : ditems) {
                String item_status = ditem.getStatus();

                if (item_status != null) {
                    AppConfig.logWithTag(queueTag, "adding in refreshList" + item_status);
                }
                // contains goes through DownloadItem.equals to decide whether a stored item is
                // already shown.
                if (!itemList.contains(ditem)) {
                    itemList.add(ditem);
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        updateWaitingCount();
    }

    /**
     * A known item is replaced in place and its row redrawn. A new waiting item goes to the top,
     * and any other new item goes to the end. An item with a null status changes nothing.
     * Afterwards the whole adapter is notified and the waiting count rebroadcast, even while
     * paused.
     */
    public void refreshItem(final DownloadItem item, String error_code) {
        if (isResumed) {
            AppConfig.logWithTag(queueTag, "refreshItem item " + item);
            if (item != null) {
                String item_status = item.getStatus();

                if (item_status != null) {
                    AppConfig.logInfo("item was not avail");
                    if (itemList.contains(item)) {
                        // indexOf finds the old entry by equals, and set swaps in the newer copy
                        // so its fields show in the row.
                        final int pos = itemList.indexOf(item);
                        itemList.set(pos, item);

                        AppConfig.logWithTag(queueTag, "refreshItem set/updated  ");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppConfig.logInfo("notifyItemChanged called ");
                                adapter.notifyItemChanged(pos);
                            }
                        });
                    } else if (item.getStatus().equals("DATA_STATUS_WAITING")) {
                        // Inserting at 0 puts the newest waiting item first. With rows [A, B], a
                        // waiting C gives [C, A, B] and notifyItemInserted(0).
                        itemList.add(0, item);
                        final int pos = itemList.indexOf(item);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppConfig.logInfo("notifyItemChanged called ");
                                adapter.notifyItemInserted(pos);
                            }
                        });
                    } else {
                        // Other statuses are appended, so the position is the old size: with 2
                        // rows, the new one lands at index 2.
                        itemList.add(item);
                        final int pos = itemList.indexOf(item);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppConfig.logInfo("notifyItemChanged called ");
                                adapter.notifyItemInserted(pos);
                            }
                        });
                    }
                } else {
                    AppConfig.logInfo("Download Frag status was null for" + item);
                }
            }
        }
        // This full notify follows the targeted ones and runs even when nothing changed or the
        // screen is paused, so the rows catch up with itemList.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppConfig.logInfo("notifyDataSetChanges called ");
                adapter.notifyDataSetChanged();
            }
        });

        updateWaitingCount();
    }


}
