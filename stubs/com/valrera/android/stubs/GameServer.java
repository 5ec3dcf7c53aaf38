package com.valrera.android.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's server (the real one is not part of this SDK): a plain HTTP server on
 * loopback that keeps each device's state in memory, keyed by the tdId the SDK posts, and answers
 * every action with the envelope {code, msg, timeStamp, data}.
 */
public class GameServer {

    /**
     * A refusal: the envelope carries this code and message.
     */
    public static class Refusal extends RuntimeException {
        final String code;

        public Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Action {
        Object answer(JSONObject request, JSONObject user);
    }

    private static HttpServer server;
    private static final Map<String, Action> actions = new HashMap<>();
    private static final Map<String, JSONObject> users = new HashMap<>();

    static {
        actions.put("base/init/config", (request, user) -> initConfig());
        actions.put("user/card", GameServer::realName);
    }

    /**
     * Starts the server on the port once; a port already bound counts as started.
     */
    public static synchronized void start(int port) throws Exception {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.createContext("/", GameServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) {
        try {
            String action = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            JSONObject request = JSON.parseObject(read(exchange.getRequestBody()));
            if (request == null) {
                request = new JSONObject();
            }
            JSONObject envelope = new JSONObject();
            envelope.put("timeStamp", System.currentTimeMillis());
            Action handler = actions.get(action);
            if (handler == null) {
                envelope.put("code", "404");
                envelope.put("msg", "未知接口 " + action);
            } else {
                try {
                    Object data;
                    synchronized (users) {
                        String tdId = request.getString("tdId");
                        JSONObject user = users.computeIfAbsent(tdId == null ? "" : tdId, k -> new JSONObject());
                        data = handler.answer(request, user);
                    }
                    envelope.put("code", "0");
                    envelope.put("msg", "");
                    envelope.put("data", data);
                } catch (Refusal refusal) {
                    envelope.put("code", refusal.code);
                    envelope.put("msg", refusal.getMessage());
                }
            }
            byte[] body = envelope.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // No kept-alive connections: a client must not hold one across a stop and start.
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static Object initConfig() {
        return JSON.parseObject("{"
                + "'fucardRules':'[{\"cards\":[0,8],\"rate\":3},{\"cards\":[9,-1],\"rate\":5}]',"
                + "'fucardOpen':true,'fucardVideoOpen':true,'biddingOpen':true,'gdtBidReport':true,"
                + "'csjForceVerifyOpen':true,'csjForceInit':5,'csjForceRatio':0.5,"
                + "'combineRules':[{'times':[0,10],'rate':2},{'times':[11,-1],'rate':3}],"
                + "'forceCfgs':[{'times':[1,-1],'rate':[2,3]}],"
                + "'interAdRules':[{'times':[1,-1],'rate':3}],"
                + "'luckyDrawRules':[{'times':[1,3],'startScore':10,'scoreRate':10},"
                + "{'times':[4,-1],'startScore':50,'scoreRate':20}],"
                + "'fullVideo':2,'tasksTarget':[0,5,10,20,50],'wsLimit':20,'withdrawLimit':10,'withdrawMode':1,'videoCD':30}");
    }

    /**
     * Real-name check: a well-formed name and ID number bind to the device; the same ID again is
     * answered 100034 (already bound), another ID for a bound device is refused.
     */
    private static Object realName(JSONObject request, JSONObject user) {
        String name = request.getString("name");
        String idCard = request.getString("idCard");
        if (name == null || name.isEmpty() || idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            throw new Refusal("100033", "姓名或身份证号格式错误");
        }
        String bound = user.getString("idCard");
        if (idCard.equalsIgnoreCase(bound)) {
            throw new Refusal("100034", "已实名认证");
        }
        if (bound != null) {
            throw new Refusal("100035", "该设备已绑定其他身份信息");
        }
        user.put("name", name);
        user.put("idCard", idCard);
        return null;
    }
}
