// Stand-in for Appnext BannerAdRequest: a banner request.
package com.appnext.banners;

public class BannerAdRequest {
}
