package com.valrera.android.sdk;

import com.alibaba.fastjson.JSON;
import com.valrera.android.TestSupport;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.InitConfigService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ValreRaApplicationTest extends TestSupport {

    @Test
    public void startLoadsTheInitConfigAndKeepsIt() {
        InitConfigService service = ServiceManager.getService(InitConfigService.class);
        await(() -> service.getWSLimit() != 0);

        assertEquals(20, service.getWSLimit());
        assertTrue(service.isFucardOpen() && service.isBiddingOpen());
        assertEquals(0.5f, service.getCSJForceRatio(), 0);
        assertEquals(2, service.getCombineRules().get(0).rate);
        assertEquals(3, service.getForceCfgs().get(0).rate[1]);
        assertEquals(5, service.getTasksTarget().length);
        assertEquals(3, JSON.parseArray(service.getFucardRules()).getJSONObject(0).getIntValue("rate"));
        // A new instance, as in the next process, reads the saved config back.
        assertEquals(20, new InitConfigService().getWSLimit());
    }
}
