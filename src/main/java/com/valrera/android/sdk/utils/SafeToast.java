/*
 * show builds a toast, calls hook on it and shows it. On API 25, hook swaps the toast's internal
 * handler for one that forwards every message but drops BadTokenException.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Toasts that survive Android 7.1's BadTokenException when the window token is gone.
 */
public class SafeToast {

    public static void show(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        hook(toast);
        toast.show();
    }

    public static void hook(Toast toast) {
        // Only API 25 (N_MR1) is hooked; on other versions the toast is left untouched.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            // These are private framework fields read through reflection: the toast's inner object
            // and the Handler that posts its window messages.
            Object tn = tnField.get(toast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            final Handler handler = (Handler) handlerField.get(tn);
            // The wrapper runs on the original handler's looper and passes each message through,
            // so the toast behaves as before apart from the swallowed exception.
            handlerField.set(tn, new Handler(handler.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        handler.handleMessage(msg);
                    } catch (WindowManager.BadTokenException ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }
}
