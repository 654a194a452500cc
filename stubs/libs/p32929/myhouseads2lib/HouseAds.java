// Stand-in for the house ads library (p32929.myhouseads2lib) HouseAds: no house ad is ever loaded.
package p32929.myhouseads2lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

public class HouseAds {
    public static boolean adLoaded;
    private HouseAdsListener listener;

    public HouseAds(Activity activity, String url, LinearLayout container, int size) {
    }

    public static void init(Context context) {
    }

    public static void setInterval(int interval) {
    }

    public static void loadAds(int interval, LinearLayout container, Context context, int size) {
    }

    public void setEmail(String email) {
    }

    public void setShareText(String shareText) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setListener(HouseAdsListener listener) {
        this.listener = listener;
    }

    /**
     * The failure is posted to the main looper, so listeners hear it only after load returns.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onBannerFailed();
        });
    }

    public void show(Activity activity) {
    }
}
