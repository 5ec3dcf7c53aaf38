/*
 * Holds the application context set in ValreRaApplication.onCreate, which DataCenter, ChannelTools
 * and GdtCustomerReward read.
 */
package com.valrera.android.xsbusi;

import android.content.Context;

public class XSBusi {
    public static Context context;
}
