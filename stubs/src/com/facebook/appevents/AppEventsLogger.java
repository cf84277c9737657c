// Stand-in for the Facebook Android SDK's app-event logger: writes to the log, sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + applicationId);
    }

    public static void deactivateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "deactivateApp " + applicationId);
    }
}
