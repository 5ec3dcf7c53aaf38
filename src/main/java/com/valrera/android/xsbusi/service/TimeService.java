/*
 * Keeps wall-clock millis behind an instance, so tests can swap the clock.
 */
package com.valrera.android.xsbusi.service;

public class TimeService {

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
