// Stand-in for AdMob (play-services-ads before 20) AdRequest and its Builder.
package com.google.android.gms.ads;

public class AdRequest {
    /**
     * Offers no options such as addTestDevice, unlike AdMob's Builder.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
