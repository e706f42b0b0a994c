package com.syratec.notifications;

/**
 * Measures the milliseconds since it was created.
 */
public class ProfileTimer {
    private final long startTime = System.currentTimeMillis();

    /**
     * This uses the wall clock, so changing the system clock during a measurement can make the
     * result negative or too large.
     */
    public long getElapsedTime() {
        return System.currentTimeMillis() - startTime;
    }
}
