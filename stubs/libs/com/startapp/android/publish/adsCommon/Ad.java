// Stand-in for StartApp (com.startapp.android.publish) Ad: the ad passed to AdEventListener.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
