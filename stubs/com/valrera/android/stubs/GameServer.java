package com.valrera.android.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
        final Object data;

        public Refusal(String code, String msg) {
            this(code, msg, null);
        }

        public Refusal(String code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    interface Action {
        Object answer(JSONObject request, JSONObject user);
    }

    /**
     * The task rewards by task id (0 is unused), for the tasks of the init config's tasksTarget.
     */
    private static final String TASK_REWARDS = "[0,0.5,1,2,5]";
    private static final int[] TASK_TARGETS = {0, 5, 10, 20, 50};
    private static final String LUCKY_REWARDS = "[{'rewardId':1,'rewardType':1,'rewardValue':'0.5'},"
            + "{'rewardId':2,'rewardType':2,'rewardValue':'2'},{'rewardId':3,'rewardType':3,'rewardValue':'0.3'},"
            + "{'rewardId':4,'rewardType':3,'rewardValue':'5'}]";
    /**
     * The withdraw options: id, amount, type (1: limited uses), uses, daily limit (1: the uses are
     * a day's).
     */
    private static final Object[][] WITHDRAW_ITEMS = {
            {1, "0.3", 1, 1, 0}, {2, "5", 1, 3, 1}, {3, "300", 2, 0, 0}, {4, "500", 2, 0, 0}};
    private static final int LUCK_WITHDRAW_ID = 100;

    /**
     * How far the server's clock runs ahead of this machine's; a test moves it on to later days.
     */
    public static volatile long clockOffset;

    private static HttpServer server;
    private static final Map<String, Action> actions = new HashMap<>();
    private static final Map<String, JSONObject> users = new HashMap<>();

    static {
        actions.put("base/init/config", (request, user) -> initConfig());
        actions.put("user/card", GameServer::realName);
        actions.put("base/tv/config/v4", (request, user) -> JSON.parseObject("{'achiveTaskReward':" + TASK_REWARDS + "}"));
        actions.put("xigua/ext/gate/show", GameServer::gateShow);
        actions.put("xigua/ext/gate/draw", GameServer::gateDraw);
        actions.put("xigua/ext/gate/video", GameServer::gateVideo);
        actions.put("xigua/ext/task/draw", GameServer::taskDraw);
        actions.put("xigua/reportSpecialGateCount", GameServer::specialGateCount);
        actions.put("dtbsf/configs/v2", (request, user) -> JSON.parseObject("{'rewards':" + LUCKY_REWARDS + "}"));
        actions.put("xigua/receive/v1", GameServer::luckyDraw);
        actions.put("xigua/rewardExplain/v1", GameServer::withdrawConfig);
        actions.put("withdraw", GameServer::withdraw);
        actions.put("withdraw/list", (request, user) -> records(user));
        actions.put("sa/fu/card/config/v2", (request, user) -> fuCardConfig(user));
        actions.put("sa/draw/card/v2", GameServer::drawCard);
    }

    private static final String[] CARD_NAMES = {"平安卡", "健康卡", "幸福卡", "好运卡", "招财卡", "晋升卡", "暴富卡", "美貌卡", "快乐卡"};
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static long today() {
        return Math.floorDiv(now(), DAY);
    }

    /**
     * Where an option's uses are counted: a daily option's anew each day.
     */
    private static String usesKey(int id, int daysUp) {
        return daysUp == 1 ? id + "@" + today() : "" + id;
    }

    private static JSONObject card(int index, int num) {
        JSONObject card = new JSONObject();
        card.put("index", index);
        card.put("num", num);
        card.put("info", CARD_NAMES[index - 1] + "#集齐九张卡瓜分现金");
        return card;
    }

    /**
     * The card activity: it runs from yesterday for 30 days; nine cards with the user's counts,
     * the award tiers (bags, and 9 kinds for tier 3) and the user's bags.
     */
    private static JSONObject fuCardConfig(JSONObject user) {
        JSONArray cards = new JSONArray();
        int kinds = 0;
        for (int index = 1; index <= CARD_NAMES.length; index++) {
            int num = flags(user, "cards").getIntValue("" + index);
            kinds += num > 0 ? 1 : 0;
            cards.add(card(index, num));
        }
        JSONObject data = new JSONObject();
        long now = now();
        data.put("startTime", now - DAY);
        data.put("endTime", now + 30 * DAY);
        data.put("cardLimit", CARD_NAMES.length);
        data.put("fuCards", cards);
        data.put("fuCardAwards", JSON.parseArray("[{'index':1,'award':'5','info':'福袋奖励','num':3},"
                + "{'index':2,'award':'20','info':'福袋奖励','num':10},{'index':3,'award':'188','info':'集齐奖励','num':9}]"));
        data.put("fudaiNums", user.getIntValue("fudai"));
        data.put("userLimit", kinds);
        return data;
    }

    /**
     * Every fourth draw is a bag; the others go round the cards (1, 5, 9, 4, ...).
     */
    private static Object drawCard(JSONObject request, JSONObject user) {
        int draw = user.getIntValue("cardDraws") + 1;
        user.put("cardDraws", draw);
        JSONObject reward;
        if (draw % 4 == 0) {
            user.put("fudai", user.getIntValue("fudai") + 1);
            reward = new JSONObject();
            reward.put("index", 0);
            reward.put("info", "福袋");
            reward.put("fudaiNums", 1);
        } else {
            int index = (draw - 1 - draw / 4) * 4 % CARD_NAMES.length + 1;
            int num = flags(user, "cards").getIntValue("" + index) + 1;
            flags(user, "cards").put("" + index, num);
            reward = card(index, num);
            reward.put("fudaiNums", 0);
        }
        reward.put("userFudaiNums", user.getIntValue("fudai"));
        return reward;
    }

    private static BigDecimal balance(JSONObject user) {
        return user.containsKey("balance") ? user.getBigDecimal("balance") : BigDecimal.ZERO;
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static JSONObject reward(JSONObject user, BigDecimal amount) {
        BigDecimal balance = balance(user).add(amount);
        user.put("balance", balance);
        JSONObject data = new JSONObject();
        data.put("amount", money(amount));
        data.put("balance", money(balance));
        return data;
    }

    private static JSONObject flags(JSONObject user, String name) {
        JSONObject flags = user.getJSONObject(name);
        if (flags == null) {
            flags = new JSONObject();
            user.put(name, flags);
        }
        return flags;
    }

    /**
     * A gate's red packet: 88.88 on the first gate, then less on each; anti mode just short of 500.
     */
    private static Object gateShow(JSONObject request, JSONObject user) {
        int gate = request.getIntValue("gateNumber");
        BigDecimal balance = balance(user);
        boolean anti = balance.compareTo(BigDecimal.valueOf(480)) >= 0 && balance.compareTo(BigDecimal.valueOf(500)) < 0;
        BigDecimal amount = anti ? new BigDecimal("0.01")
                : gate <= 1 ? new BigDecimal("88.88") : BigDecimal.valueOf(20.0 / gate + 1);
        flags(user, "gates").put("" + gate, money(amount));
        user.put("gatesShown", Math.max(user.getIntValue("gatesShown"), gate));
        JSONObject data = new JSONObject();
        data.put("amount", money(amount));
        data.put("antiTag", anti ? 1 : 0);
        return data;
    }

    private static JSONObject levelled(JSONObject user, JSONObject data) {
        int shown = user.getIntValue("gatesShown");
        data.put("level", shown / 10);
        data.put("nextLevelTitleCount", 10 - shown % 10);
        return data;
    }

    private static BigDecimal shownGate(JSONObject user, int gate, String drawn) {
        String amount = flags(user, "gates").getString("" + gate);
        if (amount == null) {
            throw new Refusal("100010", "红包不存在");
        }
        if (flags(user, drawn).containsKey("" + gate)) {
            throw new Refusal("100008", "红包已领取");
        }
        flags(user, drawn).put("" + gate, true);
        return new BigDecimal(amount);
    }

    /**
     * Claims a shown gate's packet once; watching the video doubles it.
     */
    private static Object gateDraw(JSONObject request, JSONObject user) {
        BigDecimal amount = shownGate(user, request.getIntValue("gateNumber"), "gatesDrawn");
        if (request.getIntValue("rewardType") == 1) {
            amount = amount.multiply(BigDecimal.valueOf(2));
        }
        return levelled(user, reward(user, amount));
    }

    /**
     * The double-coin video: the gate's amount once more, once a gate.
     */
    private static Object gateVideo(JSONObject request, JSONObject user) {
        return levelled(user, reward(user, shownGate(user, request.getIntValue("gateNumber"), "gatesVideo")));
    }

    /**
     * A task's reward, once, when the user has had its target of red packets.
     */
    private static Object taskDraw(JSONObject request, JSONObject user) {
        int task = request.getIntValue("taskId");
        if (task < 1 || task >= TASK_TARGETS.length) {
            throw new Refusal("100010", "任务不存在");
        }
        if (user.getIntValue("gatesShown") < TASK_TARGETS[task]) {
            throw new Refusal("100009", "任务未完成");
        }
        if (flags(user, "tasks").containsKey("" + task)) {
            throw new Refusal("100008", "任务奖励已领取");
        }
        flags(user, "tasks").put("" + task, true);
        return levelled(user, reward(user, JSON.parseArray(TASK_REWARDS).getBigDecimal(task)));
    }

    private static Object specialGateCount(JSONObject request, JSONObject user) {
        user.put("count2048", user.getIntValue("count2048") + 1);
        JSONObject data = new JSONObject();
        data.put("count", user.getIntValue("count2048"));
        return data;
    }

    /**
     * The draw's reward goes round the rewards by draw number; cash withdraw chances (type 3) only
     * for users who can withdraw them (types 6).
     */
    private static Object luckyDraw(JSONObject request, JSONObject user) {
        List<JSONObject> pool = new ArrayList<>();
        for (Object reward : JSON.parseArray(LUCKY_REWARDS)) {
            JSONObject item = (JSONObject) reward;
            if (item.getIntValue("rewardType") != 3 || request.getIntValue("types") == 6) {
                pool.add(item);
            }
        }
        JSONObject reward = (JSONObject) pool.get(Math.max(0, request.getIntValue("rewardCount") - 1) % pool.size()).clone();
        if (reward.getIntValue("rewardType") == 1) {
            reward.put("balance", reward(user, reward.getBigDecimal("rewardValue")).get("balance"));
        } else if (reward.getIntValue("rewardType") == 3) {
            user.put("luckCash", reward.getString("rewardValue"));
        }
        return reward;
    }

    private static JSONObject withdrawConfig(JSONObject request, JSONObject user) {
        JSONArray items = new JSONArray();
        for (Object[] row : WITHDRAW_ITEMS) {
            JSONObject item = new JSONObject();
            item.put("id", row[0]);
            item.put("balance", row[1]);
            item.put("type", row[2]);
            item.put("residue", flags(user, "residue").getIntValue(usesKey((int) row[0], (int) row[4])) + (int) row[3]);
            item.put("daysUp", row[4]);
            item.put("daysLogin", flags(user, "days").size());
            item.put("totalDdays", 3);
            item.put("totalLevel", 10);
            items.add(item);
        }
        JSONObject data = new JSONObject();
        data.put("withdrawConfigs", items);
        data.put("level", user.getIntValue("gatesShown") / 10);
        return data;
    }

    /**
     * A withdrawal of an option, or of the lucky draw's cash (id 100): it needs the black box, an
     * option with uses left and the balance for it; the new-user 0.3 is not taken from the balance.
     */
    private static Object withdraw(JSONObject request, JSONObject user) {
        if (request.getString("blackBox") == null || request.getString("blackBox").isEmpty()) {
            throw new Refusal("100014", "支付环境异常");
        }
        int id = request.getIntValue("n");
        JSONObject data = new JSONObject();
        String amount;
        if (id == LUCK_WITHDRAW_ID) {
            amount = user.getString("luckCash");
            if (amount == null) {
                throw new Refusal("100011", "没有可提现的中奖金额");
            }
            user.remove("luckCash");
        } else {
            JSONObject item = null;
            for (Object option : withdrawConfig(request, user).getJSONArray("withdrawConfigs")) {
                if (((JSONObject) option).getIntValue("id") == id) {
                    item = (JSONObject) option;
                }
            }
            if (item == null) {
                throw new Refusal("100012", "提现额度未开启");
            }
            if (item.getIntValue("type") == 1 && item.getIntValue("residue") <= 0) {
                throw new Refusal("100008", "您已领取该福利");
            }
            amount = item.getString("balance");
            if (balance(user).compareTo(new BigDecimal(amount)) < 0) {
                throw new Refusal("100013", "余额不足，无法提现");
            }
            if (item.getIntValue("type") == 1) {
                String uses = usesKey(id, item.getIntValue("daysUp"));
                flags(user, "residue").put(uses, flags(user, "residue").getIntValue(uses) - 1);
            }
            if (!"0.3".equals(amount)) {
                user.put("balance", balance(user).subtract(new BigDecimal(amount)));
            }
        }
        JSONObject record = new JSONObject();
        record.put("amount", amount);
        // Small amounts are paid at once (4), others wait for review (0); the lucky draw's cash
        // that waits is answered with code 100025 and the data.
        record.put("status", new BigDecimal(amount).compareTo(BigDecimal.ONE) <= 0 ? 4 : 0);
        records(user).add(record);
        data.put("balance", money(balance(user)));
        data.put("withAm", amount);
        if (id == LUCK_WITHDRAW_ID && record.getIntValue("status") == 0) {
            throw new Refusal("100025", "提现审核中", data);
        }
        return data;
    }

    private static JSONArray records(JSONObject user) {
        JSONArray records = user.getJSONArray("records");
        if (records == null) {
            records = new JSONArray();
            user.put("records", records);
        }
        return records;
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

    /**
     * Stops the server and returns once its port refuses connections.
     */
    public static synchronized void stop() throws Exception {
        if (server != null) {
            InetSocketAddress address = server.getAddress();
            server.stop(0);
            server = null;
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                try (Socket probe = new Socket(address.getAddress(), address.getPort())) {
                    probe.setSoLinger(true, 0);
                } catch (ConnectException closed) {
                    return;
                }
            }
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
            envelope.put("timeStamp", now());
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
                        // The days on which the device called: its login days.
                        flags(user, "days").put("" + today(), true);
                        data = handler.answer(request, user);
                    }
                    envelope.put("code", "0");
                    envelope.put("msg", "");
                    envelope.put("data", data);
                } catch (Refusal refusal) {
                    envelope.put("code", refusal.code);
                    envelope.put("msg", refusal.getMessage());
                    envelope.put("data", refusal.data);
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
                + "'fucardRules':'[{\"cards\":[0,8],\"rate\":3},{\"cards\":[9,-1],\"rate\":4}]',"
                + "'fucardOpen':true,'fucardVideoOpen':true,'biddingOpen':true,'gdtBidReport':true,"
                + "'csjForceVerifyOpen':true,'csjForceInit':5,'csjForceRatio':0.5,"
                + "'combineRules':[{'times':[0,10],'rate':2},{'times':[11,-1],'rate':3}],"
                + "'forceCfgs':[{'times':[1,-1],'rate':[2,3]}],"
                + "'interAdRules':[{'times':[1,-1],'rate':3}],"
                + "'luckyDrawRules':[{'times':[1,3],'startScore':10,'scoreRate':10},"
                + "{'times':[4,-1],'startScore':50,'scoreRate':20}],"
                + "'fullVideo':2,'tasksTarget':[0,5,10,20,50],'wsLimit':20,'withdrawLimit':10,'withdrawMode':1,'videoCD':30,"
                + "'luckWithdraw':false,'busiOpen':true,'coopChannel':false,'attr':true}");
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
