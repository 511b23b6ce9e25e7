/*
 * Gives every RecyclerView item the same gap on its left, right and bottom, and gives the first
 * adapter item an equal gap on top.
 */
package com.fast.fastest.all.video.downloader.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces list items by the given pixels: left, right and bottom of each, and above the first.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        // Only position 0 gets a top gap, so the gap between two rows is one bottom gap and is not
        // doubled; a view with no adapter position (-1) gets none.
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? space : 0;
    }
}
