/*
 * Time is read from TimeService through ServiceManager, and events only go to Logcat under the
 * XSSdk tag.
 */
package com.valrera.android.xsbusi;

import android.util.Log;

import com.valrera.android.xsbusi.service.TimeService;

public class XSSdk {

    public static long getCurrentTime() {
        return ServiceManager.getService(TimeService.class).getCurrentTime();
    }

    /**
     * Writes the event to the event log.
     */
    public static void onEvent(String event, String value) {
        // Event and value are joined by a space, so an empty value leaves a trailing space.
        Log.i("XSSdk", event + " " + value);
    }
}
