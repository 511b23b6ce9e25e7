// Stand-in for the Facebook Audience Network SDK: loads and shows no ads.
package com.facebook.ads;

public interface Ad {
}
