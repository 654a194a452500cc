/*
 * Sets up the application process: multidex is installed when the base context is attached, and
 * the Audience Network and StartApp SDKs are initialized in onCreate.
 */
package com.hm.soft.mywallet;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.facebook.ads.AudienceNetworkAds;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class MyApplication extends Application {

    public static final String TAG = "MyApplication";


    @Override
    public void onCreate() {
        super.onCreate();
        // The two version conditions cover every API level between them, so each SDK is
        // initialized exactly once per process start.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            AudienceNetworkAds.initialize(this);
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            AudienceNetworkAds.initialize(this);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so that classes in secondary dex files can load when
        // the SDKs start.
        MultiDex.install(this);
    }
}
