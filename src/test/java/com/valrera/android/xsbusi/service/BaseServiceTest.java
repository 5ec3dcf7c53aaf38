package com.valrera.android.xsbusi.service;

import android.os.SystemClock;

import com.valrera.android.TestSupport;
import com.valrera.android.stubs.GameServer;
import com.valrera.android.xsbusi.ServiceManager;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BaseServiceTest extends TestSupport {

    @Test
    public void withoutAnAnswerAConfigUpdateFailsOverAfterItsLastTry() throws Exception {
        // With the server stopped every try fails, so the update ends in its fail-over.
        WithdrawServiceV5 service = ServiceManager.getService(WithdrawServiceV5.class);
        GameServer.stop();
        try {
            long start = SystemClock.uptimeMillis();
            // The withdraw config's fail-over answers the game with no config.
            assertNull(callback("withdraw_config", service::getJSWithdrawConfig));
            // Three tries, a second apart.
            assertTrue(SystemClock.uptimeMillis() - start >= 2000);
        } finally {
            // Restarted in finally so the last call, and later tests, find the server.
            GameServer.start(PORT);
        }
        // The fail-over ended the update: the next one loads.
        assertNotNull(callback("withdraw_config", service::getJSWithdrawConfig));
    }
}
