package com.valrera.android;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.valrera.android.sdk.fucard.FucardService;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager2;
import com.valrera.android.stubs.AdFill;
import com.valrera.android.stubs.GameActivity;
import com.valrera.android.stubs.GameServer;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test against the game-server stand-in on the port of the app's xs_server_url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    public static final int PORT = 18080;

    static {
        // Started once, when the class loads; a failure makes every test of the class fail to
        // initialise.
        try {
            GameServer.start(PORT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void await(BooleanSupplier condition) {
        // A wall-clock deadline, since idleFor moves only Robolectric's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advances the paused main looper by 100 ms, running posted work such as BaseService's
            // one-second retries.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short sleep lets the request threads make progress before the next check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The start's config fetches may meet the server before it is up and retry: each test begins
     * once all three are loaded.
     */
    @Before
    public void awaitStartConfigs() {
        // These names must match BaseService's CONFIG_ keys, which are the services' simple class
        // names.
        for (String service : new String[]{"InitConfigService", "RedPacketServiceV3", "LuckDrawServiceV3"}) {
            await(() -> DataCenter.getString("CONFIG_" + service, null) != null);
        }
    }

    /**
     * Each test starts with new services and ad slots, as a new process would, and the server's
     * clock back at today.
     */
    @After
    public void dropSingletons() throws Exception {
        // Services go first, so the next getService builds fresh instances that read the saved
        // configs.
        dropServices();
        setStatic(GMADRewardManager2.class, "adManager", null);
        setStatic(MediationManger.class, "reward1", null);
        setStatic(MediationManger.class, "full", null);
        setStatic(AdVideoHelper.class, "adVideoHelper", null);
        setStatic(FucardService.class, "fucardService", null);
        AdVideoHelper.mainActivity = null;
        // Static state survives the dropped services, so it is reset by hand.
        WithdrawServiceV5.isExpired = true;
        GameServer.clockOffset = 0;
        BridgeHelper.setBridge(null);
        AdFill.reset();
        RewardVideoAD.sentNotices.clear();
    }

    public static void dropServices() throws Exception {
        services().clear();
    }

    @SuppressWarnings("unchecked")
    private static Map<Class<?>, Object> services() throws Exception {
        // Reflection on ServiceManager's private static map, so the field must stay named
        // "services".
        Field services = ServiceManager.class.getDeclaredField("services");
        services.setAccessible(true);
        return (Map<Class<?>, Object>) services.get(null);
    }

    /**
     * Moves the SDK's clock this far ahead.
     */
    public static void clockAhead(long millis) throws Exception {
        // Replaces the registered TimeService until the next dropServices. Offsets don't add up:
        // each call counts from real time.
        services().put(TimeService.class, new TimeService() {
            @Override
            public long getCurrentTime() {
                return System.currentTimeMillis() + millis;
            }
        });
    }

    /**
     * The game's receiver: each callback as "type json", in order.
     */
    public final List<String> bridged = new CopyOnWriteArrayList<>();

    @Before
    public void receiveBridgeCallbacks() {
        BridgeHelper.setBridge((type, json) -> bridged.add(type + " " + json));
    }

    /**
     * Runs the action, waits for the callback of this type it brings, and gives its JSON (a list
     * as "list").
     */
    public JSONObject callback(String type, Runnable action) {
        // Earlier callbacks of this type are counted so that an old one can't satisfy the wait.
        int seen = (int) bridged.stream().filter(c -> c.startsWith(type + " ")).count();
        action.run();
        await(() -> bridged.stream().filter(c -> c.startsWith(type + " ")).count() > seen);
        String last = bridged.stream().filter(c -> c.startsWith(type + " ")).reduce((a, b) -> b).get();
        String json = last.substring(type.length() + 1);
        // A JSON array is wrapped: [1,2] becomes {"list":[1,2]}.
        return json.startsWith("[") ? new JSONObject(Map.of("list", JSON.parseArray(json))) : JSON.parseObject(json);
    }

    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Loads the init config as the server's, with the fields of the given JSON changed.
     */
    public static InitConfigService initConfig(String changes) throws Exception {
        JSONObject saved = JSON.parseObject(DataCenter.getString("CONFIG_InitConfigService", null));
        // A shallow merge into data: a changed nested object replaces the whole of it.
        saved.getJSONObject("data").putAll(JSON.parseObject(changes));
        DataCenter.putString("CONFIG_InitConfigService", saved.toJSONString());
        // Dropping services makes getService build a new InitConfigService that reads the changed
        // saved config.
        dropServices();
        return ServiceManager.getService(InitConfigService.class);
    }

    /**
     * Starts the game stand-in, which starts the ads; the test keeps receiving the callbacks.
     */
    public GameActivity startGame() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Called again after the game starts, so this test's receiver is the one that is set.
        receiveBridgeCallbacks();
        return game;
    }
}
