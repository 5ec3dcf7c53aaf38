/*
 * Each subclass's constructor first reads its last saved config from DataCenter; checkConfigUpdate
 * fetches a fresh one only when the subclass says it is expired, tries up to three times a second
 * apart, and saves a success back under the same key. postRequest adds the device id to every
 * body, hands it to HttpRequestHelper, and moves the answer to the main thread, where deliver
 * sorts it into success, server error or failure. The config type and each request's bean type
 * come from the generic arguments of the concrete subclasses.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.network.HttpRequestHelper;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the config services: fetches the config of getRequestAction() from the game server,
 * keeps it in DataCenter, and posts the service's other requests. Every answer is the envelope
 * {code, msg, timeStamp, data}; handlers are called on the main thread.
 */
public abstract class BaseService<T> {

    /**
     * Attempts per update, the first included: with 3, a failed first request is followed by at
     * most two retries.
     */
    private static final int MAX_TRY = 3;
    private static final long RETRY_DELAY = 1000;

    protected T config;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read from the subclass's declared superclass, e.g. BaseService<InitConfig> gives InitConfig;
     * a subclass without a type argument gets Object.
     */
    private final Type configType = typeArgument(getClass());
    /**
     * Volatile because the request handlers write it on the main thread, while checkConfigUpdate
     * may read it from whatever thread calls it.
     */
    private volatile boolean updating;

    public BaseService() {
        // Field initializers such as configType run before this body, so the saved text can be
        // parsed into the subclass's type; unreadable text leaves config null.
        String saved = DataCenter.getString(configKey(), null);
        if (!TextUtils.isEmpty(saved)) {
            try {
                config = JSON.parseObject(saved, configType);
            } catch (Exception e) {
                config = null;
            }
        }
    }

    protected abstract boolean isExpired();

    protected abstract String getRequestAction();

    protected Map<String, Object> getRequestParams() {
        return new HashMap<>();
    }

    /**
     * True keeps a second config update from starting while one is in flight.
     */
    protected boolean isUpdateBlocked() {
        return false;
    }

    protected void onUpdateConfigSuccess() {
    }

    /**
     * Called after the last try of a config update failed.
     */
    protected void onUpdateConfigFailOver() {
    }

    public void checkConfigUpdate() {
        // When the subclass does not block, a call made while an update is in flight starts a
        // second request chain.
        if (!isExpired() || (isUpdateBlocked() && updating)) {
            return;
        }
        updating = true;
        requestConfig(1);
    }

    private void requestConfig(final int attempt) {
        RequestHandler<T> handler = new RequestHandler<T>() {
            @Override
            public void onPostRequestSuccess(String action, T data, String content) {
                // Keep, persist, clear the flag, then call the hook, in that order, so the hook
                // sees the saved config and may start another update.
                config = data;
                restoreConfig();
                updating = false;
                onUpdateConfigSuccess();
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                retry(attempt);
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                retry(attempt);
            }
        };
        // The anonymous handler's own type argument is the type variable T, which reflection
        // cannot resolve to a class, so the config type is set by hand.
        handler.type = configType;
        postRequest(getRequestAction(), getRequestParams(), handler);
    }

    private void retry(int attempt) {
        if (attempt < MAX_TRY) {
            // Example: attempt 1 fails and attempt 2 runs a second later, then attempt 3; when
            // attempt 3 fails the flag is cleared and the subclass is told.
            mainHandler.postDelayed(() -> requestConfig(attempt + 1), RETRY_DELAY);
        } else {
            updating = false;
            onUpdateConfigFailOver();
        }
    }

    protected void restoreConfig() {
        DataCenter.putString(configKey(), JSON.toJSONString(config));
    }

    protected void reportConfigError() {
        XSSDKDebug.onError("ERROR_CONFIG_EXPIRED_" + getClass().getSimpleName());
    }

    protected <R> void postRequest(final String action, Map<String, Object> params, final RequestHandler<R> handler) {
        // Copies params so adding tdId leaves the caller's map unchanged; a tdId already in params
        // is overwritten.
        Map<String, Object> body = new HashMap<>(params);
        body.put("tdId", UnityNative.getPhoneID());
        HttpRequestHelper.post(action, JSON.toJSONString(body), new HttpRequestHelper.RequestCallback() {
            @Override
            public void onRequestOk(String content) {
                // Both outcomes are posted to the main handler, so no RequestHandler callback runs
                // on the pool thread.
                mainHandler.post(() -> deliver(action, content, handler));
            }

            @Override
            public void onRequestError() {
                mainHandler.post(() -> handler.onPostRequestFail(action, -1, "网络请求失败，请检查您的网络链接"));
            }
        });
    }

    private <R> void deliver(String action, String content, RequestHandler<R> handler) {
        R data;
        try {
            JSONObject envelope = JSON.parseObject(content);
            // Compared as text: a numeric 0 reads as "0" too, while any other code, or none,
            // counts as a server error.
            if (!"0".equals(envelope.getString("code"))) {
                // Set before the callback, so the handler can read the error's data from it.
                handler.content = content;
                handler.onPostRequestServerError(action, envelope.getString("code"), envelope.getString("msg"));
                return;
            }
            // Parses the whole answer a second time, now into the handler's bean.
            data = JSON.parseObject(content, handler.type);
        } catch (Exception e) {
            // Malformed JSON, or an answer that won't bind to the bean, ends here with code -2;
            // network failures use -1.
            handler.onPostRequestFail(action, -2, "数据解析失败");
            return;
        }
        // Outside the try, so an exception thrown by the success handler is not also reported as a
        // parse failure.
        handler.onPostRequestSuccess(action, data, content);
    }

    private String configKey() {
        // Example: InitConfigService keeps its config under CONFIG_InitConfigService, the key the
        // tests read.
        return "CONFIG_" + getClass().getSimpleName();
    }

    private static Type typeArgument(Class<?> clazz) {
        Type type = clazz.getGenericSuperclass();
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
    }

    /**
     * Answers of one request. R, the whole envelope's bean, is read from the subclass.
     */
    public abstract static class RequestHandler<R> {

        /**
         * Resolves only when a subclass names a concrete type, as in new
         * RequestHandler<LuckDraw>() {}; otherwise the caller must assign it.
         */
        Type type = typeArgument(getClass());
        /**
         * The whole answer of a server error, for the data that some errors bring.
         */
        String content;

        public abstract void onPostRequestSuccess(String action, R data, String content);

        public abstract void onPostRequestFail(String action, int code, String msg);

        public abstract void onPostRequestServerError(String action, String code, String msg);
    }
}
