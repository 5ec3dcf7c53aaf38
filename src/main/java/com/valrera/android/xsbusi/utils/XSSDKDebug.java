package com.valrera.android.xsbusi.utils;

import com.valrera.android.xsbusi.XSSdk;

public class XSSDKDebug {

    /**
     * Reports an error as an event.
     */
    public static void onError(String error) {
        // Nothing is logged or thrown; the error goes out only as an SDK_ERROR event.
        XSSdk.onEvent("SDK_ERROR", error);
    }
}
