package com.valrera.android.sdk;

import com.valrera.android.TestSupport;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.InitConfigService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ValreRaApplicationTest extends TestSupport {

    @Test
    public void startLoadsTheInitConfigAndKeepsIt() {
        // TestSupport waits for the configs the start fetched.
        assertEquals(20, ServiceManager.getService(InitConfigService.class).getWSLimit());
        // A new instance, as in the next process, reads the saved config back.
        assertEquals(20, new InitConfigService().getWSLimit());
    }
}
