// Stand-in for Facebook Audience Network 5.x Ad: an ad object passed to the listeners.
package com.facebook.ads;

public interface Ad {
}
