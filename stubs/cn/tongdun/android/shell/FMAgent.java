/*
 * Stand-in for the Tongdun device-fingerprint SDK (an outside service): after init, onEvent gives a
 * black box made from this device's properties.
 */
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public class FMAgent {

    public static final String ENV_PRODUCTION = "product";

    private static String env;

    public static void init(Context context, String environment) {
        env = environment;
    }

    /**
     * The black box, or null before init.
     */
    public static String onEvent(Context context) {
        if (env == null) {
            return null;
        }
        JSONObject device = new JSONObject();
        device.put("env", env);
        device.put("package", context.getPackageName());
        device.put("brand", Build.BRAND);
        device.put("model", Build.MODEL);
        device.put("fingerprint", Build.FINGERPRINT);
        device.put("sdk", Build.VERSION.SDK_INT);
        device.put("time", System.currentTimeMillis());
        return Base64.encodeToString(device.toJSONString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
