/*
 * Runs the app start as one Robolectric test and prints what came up. It waits until the init
 * config's wsLimit is nonzero and prints the saved config text, then starts GameActivity and
 * prints each of the three ad slots' readiness and ecpm. Last it opens the card screen from the
 * intent the game started, and prints its title and progress once the title has text.
 */
package com.valrera.android;

import android.widget.TextView;

import com.valrera.android.sdk.fucard.FuCardActivity;
import com.valrera.android.sdk.fucard.FucardManager;
import com.valrera.android.sdk.fucard.R;
import com.valrera.android.sdk.mediation.AdStatusInfo;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.stubs.GameActivity;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.InitConfigService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: Robolectric, as Android would, creates ValreRaApplication, whose start
 * loads the init config from the game-server stand-in; then the game stand-in starts and
 * preloads the ads, and opens the card screen. This prints what came up.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends TestSupport {

    @Test
    public void start() {
        InitConfigService initConfig = ServiceManager.getService(InitConfigService.class);
        // A nonzero wsLimit shows the fetched config has reached the in-memory service; the
        // start's fetch may still be retrying.
        await(() -> initConfig.getWSLimit() != 0);
        System.out.println("Game server stand-in on 127.0.0.1:" + PORT);
        System.out.println("Init config loaded: " + DataCenter.getString("CONFIG_InitConfigService", null));
        // From here the SDK's log output goes to stdout along with the printed results.
        ShadowLog.stream = System.out;
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Covers the two reward slots and the full-screen slot; each reports its own ready state
        // and top ad's ecpm.
        for (IAdVideoService slot : new IAdVideoService[]{MediationManger.getReward1Instance(),
                MediationManger.getReward2Instance(), MediationManger.getFullInstance()}) {
            AdStatusInfo status = slot.checkAdStatus();
            System.out.println("Ad slot " + slot.getVideoType() + ": ready " + status.isReady()
                    + ", ecpm " + status.getATTopAdInfo().getEcpm());
        }
        FucardManager.openFucard(game);
        // Robolectric records a started activity rather than launching it, so the card screen is
        // built from the intent the game sent.
        FuCardActivity cards = Robolectric.buildActivity(FuCardActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        TextView title = cards.findViewById(R.id.titleText);
        // The title is filled only after the screen's data arrives, so the looper runs until it
        // has text.
        await(() -> title.getText().length() > 0);
        System.out.println("Card screen: " + title.getText() + " / "
                + ((TextView) cards.findViewById(R.id.fucardProText)).getText());
    }
}
