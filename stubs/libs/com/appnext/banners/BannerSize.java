// Stand-in for Appnext BannerSize: the banner sizes the app asks for.
package com.appnext.banners;

public enum BannerSize {
    BANNER, LARGE_BANNER, MEDIUM_RECTANGLE
}
