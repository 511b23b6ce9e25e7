// Stand-in for Google+'s +1 button: signs in to nothing and stays empty.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PlusOneButton extends View {

    // Inflated from the layout (id plus).
    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // No +1 service to connect the url to.
    public void initialize(String url, int activityRequestCode) {
    }
}
