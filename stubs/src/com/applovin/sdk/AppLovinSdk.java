// Stand-in for the AppLovin SDK (an ad service; the app only starts it): only the member this app
// calls.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    private static Context applicationContext;

    public static synchronized void initializeSdk(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
