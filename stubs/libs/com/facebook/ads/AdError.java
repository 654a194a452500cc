// Stand-in for Facebook Audience Network 5.x AdError: the error given to onError.
package com.facebook.ads;

/**
 * Carries no error code or message, unlike Audience Network's AdError.
 */
public class AdError {
    AdError() {
    }
}
