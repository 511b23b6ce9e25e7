// Stand-in for the Facebook Audience Network SDK: loads and shows no ads; the view stays empty.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    // Requests nothing: no listener callback ever follows.
    public void loadAd() {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // An empty ad takes no room.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * Only drops the listener; the SDK's destroy also releases the loaded ad.
     */
    public void destroy() {
        adListener = null;
    }
}
