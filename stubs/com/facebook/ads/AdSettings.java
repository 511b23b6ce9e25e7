// Stand-in for the Facebook Audience Network SDK: loads and shows no ads.
package com.facebook.ads;

public class AdSettings {

    private AdSettings() {
    }

    // No ad is ever requested, so there is no device to mark as a test device.
    public static void addTestDevice(String deviceIdHash) {
    }
}
