package com.valrera.android.xsbusi.utils;

import android.app.Activity;

public class MediaHelper {
    public static void play(Activity activity, String mediaName) {

    }
}
