package com.valrera.android.stubs;

import android.app.Activity;

import java.util.UUID;

/**
 * Stand-in for the WeChat sign-in (a sign-in service is not rebuilt): the user always agrees, and
 * the answer is a new authorisation code.
 */
public class WxSignIn {

    public static String signIn(Activity activity) {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
