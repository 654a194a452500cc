// Stand-in for Facebook Audience Network 5.x AudienceNetworkAds: initialisation does nothing here.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
