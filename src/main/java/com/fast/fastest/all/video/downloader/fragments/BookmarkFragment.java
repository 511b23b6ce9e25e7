/*
 * Shows the bookmarks from BookmarkProvider as a three-column grid of tiles. A tap on a tile opens
 * its URL in the host Web activity, a long press shows that tile's delete button, and the add tile
 * opens a dialog that inserts a new row. Each reload restarts loader 1, but only while the
 * fragment is attached. The loader queries id, title and url, and loadFromCursor refills the
 * bookmarks list, which the adapter shares, before telling the adapter to redraw. The adapter's
 * selectedItems, keyed by position, decides which tiles show their delete button; a tap on the
 * background clears it.
 */
package com.fast.fastest.all.video.downloader.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fast.fastest.all.video.downloader.AppConfig;
import com.fast.fastest.all.video.downloader.R;
import com.fast.fastest.all.video.downloader.Web;
import com.fast.fastest.all.video.downloader.helper.BookmarkProvider;
import com.fast.fastest.all.video.downloader.helper.util.Util;
import com.fast.fastest.all.video.downloader.model.History;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BookmarkFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    BookmarkItemAdapter adapter;
    RecyclerView recyclerView;
    View rootView;
    CursorLoader cursorLoader;
    /**
     * The adapter holds this same list object. loadFromCursor clears and refills it, and the
     * delete handler removes from it, so the adapter is never handed a new list.
     */
    ArrayList<History> bookmarks = new ArrayList<>();
    /**
     * Set true in onAttach and false in onDetach; reloadBookmarks only touches the loader manager
     * while it is true.
     */
    boolean attached = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_bookmarks, container, false);

        reloadBookmarks();
        adapter = new BookmarkItemAdapter(getActivity(), bookmarks);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The view with id add acts as the add tile; a tap opens the add dialog.
        RelativeLayout base = (RelativeLayout) rootView.findViewById(R.id.add);
        base.setClickable(true);
        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog();
            }
        });

        // A tap on the background clears every selection. On the full rebind, bindItem hides the
        // delete button of each tile that is no longer selected.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.selectedItems.clear();
                adapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    /**
     * Builds a dialog that takes a URL and a title. OK inserts a row through the content resolver
     * and reloads the grid; an empty or invalid URL shows a toast and keeps the dialog open.
     */
    private void showAddDialog() {
        final AppCompatDialog dialog = new AppCompatDialog(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.add, null);

        Button cancel = (Button) content.findViewById(R.id.cancel);
        Button ok = (Button) content.findViewById(R.id.ok);
        // The field with id add takes the title and the field with id edit takes the URL; the
        // labels and hints below are set to match.
        final EditText title = (EditText) content.findViewById(R.id.add);
        final EditText url = (EditText) content.findViewById(R.id.edit);

        TextView header = (TextView) content.findViewById(R.id.title);
        TextView second = (TextView) content.findViewById(R.id.url);
        TextView first = (TextView) content.findViewById(R.id.name);
        header.setText(R.string.add_bookmark);
        first.setText(R.string.string_url);
        url.setHint(R.string.string_url);
        second.setText(getResources().getString(R.string.string_title).toUpperCase());
        title.setHint(getResources().getString(R.string.string_title).toUpperCase());

        // While a finger is on the field, the parent is asked not to steal the touch, so drags
        // reach the text field. The request is released on ACTION_UP. Returning false lets the
        // field still handle the event itself.
        url.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String _url = url.getEditableText().toString();
                final String _title = title.getEditableText().toString();

                // An empty string is refused before Util.isValidUrl is called; both failures show
                // the same toast.
                if (!_url.equals("")) {
                    if (Util.isValidUrl(_url)) {
                        ContentValues values = new ContentValues();
                        values.put("url", _url);
                        // The title may be an empty string but is never null here, so
                        // loadFromCursor keeps this row.
                        values.put("title", _title);
                        getActivity().getContentResolver().insert(BookmarkProvider.bookmarkUri, values);
                        reloadBookmarks();
                        dialog.cancel();
                    } else {
                        Toast.makeText(getActivity(), "Invalid URL", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Invalid URL", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.setContentView(content);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppConfig.logInfo("bookmark fragment resumed");
        reloadBookmarks();
    }

    /**
     * Restarts loader 1 only while attached. restartLoader drops any earlier load under that id
     * and queries again, and its result reaches onLoadFinished.
     */
    public void reloadBookmarks() {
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
        cursorLoader = new CursorLoader(getActivity(), BookmarkProvider.bookmarkUri, projection, null, null, "_id");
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
     * Empties the shared list, then refills it with one History per row for loader id 1 only.
     * Other loader ids leave the list empty. The adapter is told to redraw in either case.
     */
    public void loadFromCursor(Loader<Cursor> loader, Cursor data) {
        bookmarks.clear();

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
                    // Rows with a null title are skipped, so they never show as tiles.
                    if (title != null) {
                        try {
                            History history = new History();
                            history._id = id;
                            history.title = title;
                            history.url = url;
                            bookmarks.add(history);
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
     * Adapts the shared bookmarks list to tiles. selectedItems maps positions to true for tiles
     * whose delete button is shown; bindItem reads it and the delete handler rewrites it.
     */
    public class BookmarkItemAdapter extends RecyclerView.Adapter {
        private Context context;
        private LayoutInflater inflater;
        public SparseBooleanArray selectedItems;
        ArrayList<History> items;

        public BookmarkItemAdapter(Context context, ArrayList<History> items) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
            selectedItems = new SparseBooleanArray();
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
            View view = inflater.inflate(R.layout.bookmark, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Wires a tile for the item at position: its click and long-press handlers, its favicon,
         * its domain as the title, and a delete button shown only when the position is selected.
         */
        public void bindItem(final ViewHolder holder, final int position) {
            final History history = items.get(position);

            holder.base.setClickable(true);
            // The host activity is cast to Web, so a tap only works when the fragment sits in that
            // activity.
            holder.base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Web) getActivity()).loadUrl(history.url);
                    ((Web) getActivity()).showBrowser();
                }
            });

            holder.base.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View pView) {
                    // The position is read at press time rather than taken from binding, because
                    // rows may have shifted since this tile was bound.
                    holder.selectItem(holder.getAdapterPosition());
                    return true;
                }
            });

            Picasso picasso = Picasso.with(context);
            // The favicon is fetched from Google's favicon service, with the stored URL appended
            // as is, and loaded into the icon view.
            picasso.load("http://www.google.com/s2/favicons?domain_url=" + history.url).into(holder.icon);

            int titleColor = Color.parseColor("#000000");
            setTitleColor(holder.title, titleColor);

            // The tile shows the domain taken from the URL, not the stored title.
            holder.title.setText(Util.getDomainName(history.url));
            // Being selected lets a marquee TextView scroll a long domain.
            holder.title.setSelected(true);

            // Selection is keyed by adapter position. A long press marks the tile's current
            // position and rebinds it to show the delete button.
            if (selectedItems.get(position, false)) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setClickable(true);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletes the database row by its _id. The History captured at bind time
                        // identifies the row, even if its position has changed since then.
                        int result = getActivity().getContentResolver().delete(BookmarkProvider.bookmarkUri, "_id=?", new String[]{history._id + ""});
                        if (result > -1) {
                            // The index is looked up at click time, so it matches the list as it
                            // is now, not as it was at bind.
                            int index = items.indexOf(history);
                            items.remove(history);
                            // The tiles after it move up one place, and their selection with them.
                            SparseBooleanArray shifted = new SparseBooleanArray();
                            // Keys before the removed index stay, the removed key is dropped, and
                            // later keys move down one. For example, with {1, 3} selected and
                            // index 1 deleted, the new set is {2}.
                            for (int i = 0; i < selectedItems.size(); i++) {
                                int key = selectedItems.keyAt(i);
                                if (key != index) {
                                    shifted.put(key > index ? key - 1 : key, selectedItems.valueAt(i));
                                }
                            }
                            selectedItems = shifted;
                            notifyItemRemoved(index);
                        }
                    }
                });
            } else
                holder.deleteButton.setVisibility(View.GONE);
        }

        private void setTitleColor(TextView title, int color) {
            title.setTextColor(color);
        }

        /**
         * Holds one tile's views. selectItem marks a position and rebinds it so its delete button
         * appears.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout base;
            private TextView title;
            private ImageView icon;
            private ImageView deleteButton;
            private ImageView background;

            public ViewHolder(View view) {
                super(view);
                base = (RelativeLayout) view.findViewById(R.id.base);
                title = (TextView) view.findViewById(R.id.title);
                icon = (ImageView) view.findViewById(R.id.icon);
                background = (ImageView) view.findViewById(R.id.bg);
                deleteButton = (ImageView) view.findViewById(R.id.delete);
            }

            /**
             * Only sets entries to true. A selection is cleared only by a background tap, or by
             * deleting that tile.
             */
            public void selectItem(int pos) {
                selectedItems.put(pos, true);
                notifyItemChanged(pos);
            }
        }
    }
}
