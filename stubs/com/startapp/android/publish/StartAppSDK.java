// Stand-in for the StartApp SDK: contacts no ad network.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

    private StartAppSDK() {
    }

    /**
     * Does nothing here, unlike the real SDK, which initializes with these ids.
     */
    public static void init(Context context, String developerId, String appId, boolean returnAdsEnabled) {
    }

    public static void enableReturnAds(boolean enabled) {
    }
}
