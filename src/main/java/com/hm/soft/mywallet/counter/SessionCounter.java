/*
 * Holds one process-wide int count behind a lazily created, synchronized singleton; the count
 * starts at zero and is not kept across process restarts.
 */
package com.hm.soft.mywallet.counter;

public class SessionCounter {

    private static SessionCounter instance;
    private int count;

    public static synchronized SessionCounter getInstance() {
        if (instance == null) {
            instance = new SessionCounter();
        }
        return instance;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
