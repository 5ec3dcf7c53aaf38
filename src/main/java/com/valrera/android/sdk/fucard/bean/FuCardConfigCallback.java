/*
 * Receives the loaded config, or null when it is absent or loading failed.
 */
package com.valrera.android.sdk.fucard.bean;

public interface FuCardConfigCallback {
    void onFuCardConfigResult(FuCardConfigBean config);
}
