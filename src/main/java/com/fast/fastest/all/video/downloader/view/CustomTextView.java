/*
 * Subclasses AppCompatTextView without changing any behaviour. Its three constructors pass the
 * context, the attributes and the default style straight to the parent, so it inflates from layout
 * XML like a plain text view.
 */
package com.fast.fastest.all.video.downloader.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The text view of the drawer header.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
