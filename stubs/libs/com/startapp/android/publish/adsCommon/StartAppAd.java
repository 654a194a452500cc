// Stand-in for StartApp (com.startapp.android.publish) StartAppAd: a load always fails.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    public StartAppAd(Context context) {
    }

    public void loadAd(AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToReceiveAd(this));
    }

    /**
     * Shows nothing, whereas StartApp's showAd displays the loaded ad.
     */
    public void showAd() {
    }
}
