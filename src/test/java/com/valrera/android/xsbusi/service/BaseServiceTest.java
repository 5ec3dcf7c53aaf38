package com.valrera.android.xsbusi.service;

import com.valrera.android.TestSupport;
import com.valrera.android.stubs.GameServer;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.InitConfig;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class BaseServiceTest extends TestSupport {

    /**
     * A config service that counts its tries and fail-overs.
     */
    static class Probe extends BaseService<InitConfig> {
        int tries;
        int failOvers;

        @Override
        protected boolean isExpired() {
            return true;
        }

        @Override
        protected String getRequestAction() {
            return "base/init/config";
        }

        @Override
        protected Map<String, Object> getRequestParams() {
            tries++;
            return super.getRequestParams();
        }

        @Override
        protected void onUpdateConfigFailOver() {
            failOvers++;
        }
    }

    /**
     * Records which answer came, with its code and message.
     */
    private final String[] answer = new String[3];

    private BaseService.RequestHandler<BaseRespBean> recorder() {
        return new BaseService.RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestSuccess(String action, BaseRespBean data, String content) {
                answer[0] = "success";
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                answer[0] = "fail";
                answer[1] = String.valueOf(code);
                answer[2] = msg;
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                answer[0] = "serverError";
                answer[1] = code;
                answer[2] = msg;
            }
        };
    }

    @Test
    public void nonZeroEnvelopeReachesServerErrorWithItsCodeAndMessage() {
        Map<String, Object> params = new HashMap<>();
        params.put("name", "张三");
        params.put("idCard", "123");
        new Probe().postRequest("user/card", params, recorder());
        await(() -> answer[0] != null);
        assertEquals("serverError", answer[0]);
        assertEquals("100033", answer[1]);
        assertEquals("姓名或身份证号格式错误", answer[2]);
    }

    @Test
    public void withoutAnAnswerRequestsFailAndConfigFailsOverAfterTheLastTry() throws Exception {
        GameServer.stop();
        try {
            Probe probe = new Probe();
            probe.postRequest("user/card", new HashMap<>(), recorder());
            probe.checkConfigUpdate();
            await(() -> probe.failOvers == 1);
            assertEquals("fail", answer[0]);
            assertEquals(3, probe.tries);
            assertEquals(null, probe.config);
        } finally {
            GameServer.start(PORT);
        }
    }
}
