/*
 * Resolves an advertising identifier for a context. It first reaches the Play services advertising
 * ID client through reflection, and when that yields nothing it falls back to a random UUID made
 * once per process and kept in a static field. Callers use getAdIdInfo, which returns an AdIdInfo
 * typed "idfa" or "uuid".
 */
package com.amoad;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.UUID;

final class AdvertisingIds {

    @Deprecated
    static final class AdIdInfo {
        String type;
        String id;
        boolean limitAdTracking;

        private AdIdInfo(String type, String id, boolean limitAdTracking) {
            this.type = type;
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }
    }

    // Looks up the Google advertising ID via reflection; returns null when it cannot be obtained.
    static final AdIdInfo fetchAdvertisingId(Context context) {
        AdIdInfo retVal = null;
        try {
            Class<?> adIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            final Method getAdvertisingIdInfoMethod = adIdClientClass.getMethod(
                    "getAdvertisingIdInfo", new Class[]{Context.class});
            // getAdvertisingIdInfo is static, so the class object passed as receiver is ignored by
            // invoke.
            Object advertisingIdInfo = getAdvertisingIdInfoMethod.invoke(adIdClientClass, context);

            if (advertisingIdInfo != null) {
                Class<?> advertisingIdInfoClass = advertisingIdInfo.getClass();
                final Method getId = advertisingIdInfoClass.getMethod("getId");
                final Method isLimitAdTrackingEnabled = advertisingIdInfoClass.getMethod("isLimitAdTrackingEnabled");
                String id = (String) getId.invoke(advertisingIdInfo);
                // Unboxing a null result here would throw NullPointerException, which the
                // Exception branch below catches.
                boolean limitAdTracking = (Boolean) isLimitAdTrackingEnabled.invoke(advertisingIdInfo);
                retVal = new AdIdInfo("idfa", id, limitAdTracking);
            }

        } catch (Exception e) {
            Logger.logAdvertisingIdFailure();
        } catch (NoClassDefFoundError e) {
            Logger.logPlayServicesMissing();
        }
        return retVal;
    }

    private static String fallbackUuid;
    /**
     * Synchronized so that concurrent first calls agree on a single UUID.
     */
    private static synchronized String getOrCreateUuid() {
        if (fallbackUuid == null) {
            fallbackUuid = UUID.randomUUID().toString();
        }
        return fallbackUuid;
    }

    static final AdIdInfo getAdIdInfo(Context context) {
        AdIdInfo retVal = fetchAdvertisingId(context);
        if (retVal == null) {
            // The fallback always reports limited ad tracking as true.
            retVal = new AdIdInfo("uuid", getOrCreateUuid(), true);
        }
        return retVal;
    }
}
