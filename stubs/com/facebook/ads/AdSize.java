// Stand-in for the Facebook Audience Network SDK: loads and shows no ads.
package com.facebook.ads;

public class AdSize {

    /**
     * Carries no width or height, unlike the SDK's banner size of 320 by 50.
     */
    public static final AdSize BANNER_320_50 = new AdSize();

    private AdSize() {
    }
}
