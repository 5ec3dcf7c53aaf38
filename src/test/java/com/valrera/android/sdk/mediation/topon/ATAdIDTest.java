/*
 * Checks that ATAdID takes reward and interstitial ids from per-channel maps keyed by the current
 * channel, and falls back to a built-in id when the channel has no entry.
 */
package com.valrera.android.sdk.mediation.topon;

import com.valrera.android.TestSupport;
import com.valrera.android.sdk.utils.ChannelTools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ATAdIDTest extends TestSupport {

    @Test
    public void eachTypeTakesTheChannelsIdForThatType() {
        String channel = ChannelTools.getChannel();
        ATAdID.hashMapReward.put(channel, "reward");
        ATAdID.hashMapInter.put(channel, "inter");
        // The maps are static, so they are cleared in finally to keep these entries out of other
        // tests.
        try {
            assertEquals("reward", ATAdID.getAdID(ATAdID.REWARD_VIDEO));
            assertEquals("inter", ATAdID.getAdID(ATAdID.INTERSTITIAL));
            // No native id for the channel: the built-in one.
            assertEquals("b6221b270ef682", ATAdID.getAdID(ATAdID.NATIVE_AD));
        } finally {
            ATAdID.hashMapReward.clear();
            ATAdID.hashMapInter.clear();
        }
    }
}
