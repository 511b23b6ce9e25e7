/*
 * Binds a list of downloads owned by the caller to RecyclerView rows, turning each item's status
 * string into a localized label and showing its size and progress. Row clicks and long clicks are
 * passed by adapter position to the ItemClickListener. The download button instead goes through
 * download(), which requires that listener to be the DownloadActivity. The adapter holds the list
 * itself, not a copy, so whoever changes the list must also notify the adapter.
 */
package com.fast.fastest.all.video.downloader.down;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fast.fastest.all.video.downloader.R;
import com.fast.fastest.all.video.downloader.helper.util.Util;

import java.util.ArrayList;

/**
 * Rows of the downloads list: name with extension, status, progress and size. A waiting row has a
 * download button that hands the item to DownloadService.
 */
public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Every element must be a DownloadItem; getItem casts without checking and throws
     * ClassCastException otherwise.
     */
    private final ArrayList<Object> items;
    private final Context context;
    private final ItemClickListener listener;

    public DownloadsAdapter(ArrayList<Object> items, Context context, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public DownloadItem getItem(int position) {
        return (DownloadItem) items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DownloadItem item = getItem(position);
        String status = item.getStatus();
        // Name and extension are joined as stored: "clip" and ".mp4" show "clip.mp4".
        holder.name.setText(item.getName() + item.getExtension());
        holder.status.setText(statusText(status));
        holder.progress.setProgress(item.getProgress());
        // A size of 0 means unknown, so the text is blanked rather than showing "0 B"; otherwise
        // SI units are used, so 1500000 shows "1.5 MB".
        holder.size.setText(item.getTotal() > 0 ? Util.formatFileSize(item.getTotal(), true) : "");
        // Rows are reused, so the button is set visible or gone on every bind; setting it only for
        // waiting rows would leave it showing on recycled rows.
        holder.download.setVisibility("DATA_STATUS_WAITING".equals(status) ? View.VISIBLE : View.GONE);
    }

    private String statusText(String status) {
        if ("STATUS_IN_PROGRESS".equals(status)) return context.getString(R.string.string_progress);
        if ("STATUS_PAUSED".equals(status)) return context.getString(R.string.string_paused);
        if ("STATUS_FAILED".equals(status)) return context.getString(R.string.string_failed);
        if ("STATUS_COMPLETED".equals(status)) return context.getString(R.string.string_completed);
        if ("DATA_STATUS_WAITING".equals(status)) return context.getString(R.string.string_waiting);
        // Any other status string is shown as it is, and a null status as empty text.
        return status == null ? "" : status;
    }

    /**
     * Hands the waiting item to DownloadService through the list's activity, which drops it from
     * the list: the service lists the download under a new id.
     */
    private void download(int position) {
        ((DownloadActivity) listener).requestDownloadAction(getItem(position), "-");
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The views are looked up once per inflated row and reused across binds.
         */
        TextView name, status, size;
        ProgressBar progress;
        Button download;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            status = (TextView) view.findViewById(R.id.status);
            size = (TextView) view.findViewById(R.id.size);
            progress = (ProgressBar) view.findViewById(R.id.progress);
            download = (Button) view.findViewById(R.id.download);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the row is being removed or is not yet laid out. The
                    // position is read at click time, not at bind time, so it follows inserts and
                    // removals made since.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onClick(v, getAdapterPosition());
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemLongClick(v, getAdapterPosition());
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        download(getAdapterPosition());
                    }
                }
            });
        }
    }
}
