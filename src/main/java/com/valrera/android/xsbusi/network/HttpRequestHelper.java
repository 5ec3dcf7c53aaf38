/*
 * Sends a JSON body by POST to the server address joined with an action, on a thread of a shared
 * pool, and hands the callback either the body of a 200 answer or a bare error. The caller gets
 * control back at once; nothing is returned directly.
 */
package com.valrera.android.xsbusi.network;

import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.XSBusi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts JSON to the game server. The callback runs on the request thread.
 */
public class HttpRequestHelper {

    /**
     * A cached pool makes a thread per concurrent request and reuses idle ones, so one slow
     * request never holds up another.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface RequestCallback {
        void onRequestOk(String data);

        void onRequestError();
    }

    public static void post(final String url, final String body, final RequestCallback callback) {
        // The base address ends with '/', and an action may begin with one.
        final String address = XSBusi.context.getString(R.string.xs_server_url) + url.replaceFirst("^/+", "");
        executor.execute(() -> {
            String data;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                // Any status other than 200, including other 2xx codes and redirects, is thrown so
                // the catch below reports it as an error.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("HTTP " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    // Decodes as UTF-8, the same charset the request declares.
                    data = bytes.toString("UTF-8");
                }
            } catch (Exception e) {
                // Timeouts (10 s to connect, 10 s per read), a bad address, I/O errors and the
                // status check all end here; the callback is told nothing of the cause.
                callback.onRequestError();
                return;
            }
            // Called outside the try, so an exception thrown by the callback is not also reported
            // as a request error.
            callback.onRequestOk(data);
        });
    }
}
