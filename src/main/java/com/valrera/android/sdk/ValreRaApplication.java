/*
 * Stores the application instance as the static context that DataCenter and ChannelTools read
 * through XSBusi. It then asks the three config services to check for updates, and each service is
 * created on its first getService call.
 */
package com.valrera.android.sdk;

import android.app.Application;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

/**
 * The application: keeps the context for the SDK and starts the config fetches.
 */
public class ValreRaApplication extends Application {

    public static ValreRaApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        // DataCenter and ChannelTools both read XSBusi.context, so it is set before any service is
        // created or used below.
        XSBusi.context = this;
        // ServiceManager builds each service on first request, so these three calls also construct
        // the services.
        ServiceManager.getService(InitConfigService.class).checkConfigUpdate();
        ServiceManager.getService(RedPacketServiceV3.class).checkConfigUpdate();
        ServiceManager.getService(LuckDrawServiceV3.class).checkConfigUpdate();
    }
}
