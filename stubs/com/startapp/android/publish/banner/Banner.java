// Stand-in for the StartApp SDK's banner: loads no ad, so the view stays empty.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View {

    private BannerListener bannerListener;

    // Inflated from the layout (id startappbanner).
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideBanner() {
        setVisibility(GONE);
    }

    public void showBanner() {
        setVisibility(VISIBLE);
    }

    // Kept only; with no ad request no callback is ever made.
    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }
}
