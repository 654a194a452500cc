/*
 * Keeps one process-wide ad flag: the first getInstance call creates the object under the class
 * lock, and enabled stays false until setEnabled changes it.
 */
package com.hm.soft.mywallet;

public class AdState {

    private static AdState instance;
    private boolean enabled;

    public static synchronized AdState getInstance() {
        if (instance == null) {
            instance = new AdState();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
