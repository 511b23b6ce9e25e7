/*
 * Lists the browser history from HistoryProvider in a single column, with each row showing title,
 * URL, favicon and a delete button. A tap on a row opens its URL in the host Web activity. A
 * floating button asks for confirmation, then clears all history on a background thread and
 * reloads. Loading works as in the bookmark screen: reloadHistory restarts loader 1 only while
 * attached, and loadFromCursor refills the histories list that the adapter shares. The row click
 * handlers are set once per holder and find their item by adapter position at click time.
 */
package com.fast.fastest.all.video.downloader.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fast.fastest.all.video.downloader.AppConfig;
import com.fast.fastest.all.video.downloader.R;
import com.fast.fastest.all.video.downloader.Web;
import com.fast.fastest.all.video.downloader.helper.HistoryProvider;
import com.fast.fastest.all.video.downloader.helper.util.Util;
import com.fast.fastest.all.video.downloader.model.History;
import com.fast.fastest.all.video.downloader.view.SpacesItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    HistoryItemAdapter adapter;
    RecyclerView recyclerView;
    View rootView;
    CursorLoader cursorLoader;
    /**
     * Built once in onCreateView and shared by every row's delete button in bindItem.
     */
    Bitmap deleteIcon;
    boolean attached = false;
    /**
     * The adapter holds this same list object, so refilling it or removing from it changes what
     * the adapter shows.
     */
    ArrayList<History> histories = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        AppConfig.logInfo("history fragment resumed");
        // Reloads on every resume, so rows added while the fragment was hidden appear.
        reloadHistory();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_history, container, false);

        reloadHistory();
        adapter = new HistoryItemAdapter(getActivity(), histories);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        // One span per row, so the grid acts as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacing));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The delete drawable is turned into a bitmap and tinted once, instead of on every bind.
        deleteIcon = Util.tintedBitmap(Util.convertDrawable(getResources().getDrawable(R.drawable.ic_app_delete)),
                Color.parseColor("#689F38"));

        final FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks before clearing. "Yes" starts the clear; "No" has an empty handler, and the
                // dialog simply closes.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

                alertDialogBuilder.setTitle(getResources().getString(R.string.clear_history_title));
                alertDialogBuilder.setMessage(getResources().getString(R.string.clear_history_desc)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Clearing runs off the main thread, then the list on screen is reloaded
                        // on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                clearHistory();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reloadHistory();
                                    }
                                });
                            }
                        }).start();
                    }
                }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
            }
        });

        return rootView;
    }

    /**
     * Deletes every row from the history provider (the null selection matches all rows), then
     * calls Util.clearHistory. The work blocks, so it is called from a background thread.
     */
    public void clearHistory() {
        getActivity().getContentResolver().delete(HistoryProvider.historyUri, null, null);
        Util.clearHistory(getActivity());
    }

    /**
     * Restarts loader 1 only while attached. onLoadFinished then refills the list through
     * loadFromCursor.
     */
    public void reloadHistory() {
        AppConfig.logInfo("history fragment is_attched " + attached);
        if (attached) {
            getLoaderManager().restartLoader(1, null, this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = new String[]{"_id", "title", "url"};
        // Only the three columns that loadFromCursor reads are requested, ordered by _id.
        cursorLoader = new CursorLoader(getActivity(), HistoryProvider.historyUri, projection, null, null, "_id");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        loadFromCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Empties the shared list, then adds one History per row that has a non-null title, for loader
     * id 1 only. The adapter is told to redraw afterwards in every case.
     */
    public void loadFromCursor(Loader<Cursor> loader, Cursor data) {
        histories.clear();

        switch (loader.getId()) {
            case 1:
                data.moveToFirst();
                data.moveToPosition(-1);
                int columnIndexID = data.getColumnIndex("_id");
                int columnIndexName = data.getColumnIndex("title");
                int columnIndexURL = data.getColumnIndex("url");
                for (int x = 0; x < data.getCount(); x++) {
                    data.moveToPosition(x);
                    int id = data.getInt(columnIndexID);
                    String title = data.getString(columnIndexName);
                    String url = data.getString(columnIndexURL);
                    if (title != null) {
                        try {
                            History history = new History();
                            history._id = id;
                            history.title = title;
                            history.url = url;
                            histories.add(history);
                        } catch (Exception e) {
                            AppConfig.logInfo("History Loader exception " + e);
                        }
                    }
                }
                // The loader owns the cursor: it may hand the same one over again, and it closes
                // it itself.
                break;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Adapts the shared histories list to rows. Binding only sets text and images, because the
     * click handlers live in the ViewHolder.
     */
    public class HistoryItemAdapter extends RecyclerView.Adapter {
        private Context context;
        private LayoutInflater inflater;
        ArrayList<History> items;

        public HistoryItemAdapter(Context context, ArrayList<History> items) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.history_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Shows the stored title and URL, gives the delete button the shared tinted icon, and
         * loads the favicon.
         */
        public void bindItem(final ViewHolder holder, final int position) {
            final History history = items.get(position);

            holder.title.setText(history.title);
            holder.url.setText(history.url);

            // Being selected lets marquee text views scroll long titles and URLs.
            holder.title.setSelected(true);
            holder.url.setSelected(true);

            holder.deleteButton.setImageBitmap(deleteIcon);

            Picasso picasso = Picasso.with(context);
            // The favicon is fetched from Google's favicon service, with the stored URL appended
            // unchanged.
            picasso.load("http://www.google.com/s2/favicons?domain_url=" + history.url).into(holder.icon);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout relative;
            private TextView title;
            private TextView url;
            private ImageView icon;
            private ImageView deleteButton;

            /**
             * Sets up the handlers once per holder. Each reads getAdapterPosition at click time,
             * so a recycled or moved row acts on the item it shows now.
             */
            public ViewHolder(View view) {
                super(view);
                relative = (RelativeLayout) view.findViewById(R.id.relative);
                title = (TextView) view.findViewById(R.id.title);
                url = (TextView) view.findViewById(R.id.url);
                icon = (ImageView) view.findViewById(R.id.icon);
                deleteButton = (ImageView) view.findViewById(R.id.delete);

                relative.setClickable(true);
                relative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        // NO_POSITION means the row is not tied to a current item, for example
                        // while its removal is still animating, so the tap is ignored.
                        if (position != RecyclerView.NO_POSITION) {
                            History history = items.get(position);
                            ((Web) getActivity()).loadUrl(history.url);
                            ((Web) getActivity()).showBrowser();
                        }
                    }
                });

                deleteButton.setClickable(true);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            History history = items.get(position);
                            // Deletes the database row by _id before the row is removed from the
                            // list and the screen.
                            int result = getActivity().getContentResolver().delete(HistoryProvider.historyUri, "_id=?", new String[]{history._id + ""});
                            if (result > -1) {
                                // indexOf finds the item's current index, which notifyItemRemoved
                                // needs in order to animate the right row.
                                int index = items.indexOf(history);
                                items.remove(history);
                                notifyItemRemoved(index);
                            }
                        }
                    }
                });

            }
        }
    }
}
