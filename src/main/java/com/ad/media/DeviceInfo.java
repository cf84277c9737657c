/*
 * Supplies device, network, display, audio and identity facts read from the Android Context given
 * at construction. The getters query a system service or a Build field on each call; only the
 * advertising identifier is cached, in an AtomicReference. That identifier comes from Google Play
 * services, with up to three attempts. Otherwise it is a random UUID kept in the default shared
 * preferences, so later runs reuse it.
 */
package com.ad.media;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.ads.playback.MediaSource;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

class DeviceInfo implements NetworkChecker {
    private static final String tag = DeviceInfo.class.toString();

    private final Context context;
    /**
     * Holds the first identifier resolved; it stays null until getAdvertisingId has completed
     * once.
     */
    private final AtomicReference<MediaSource> cachedAdId = new AtomicReference<>(null);

    DeviceInfo(Context context) {
        this.context = context;
    }

    @Override
    public final String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public final boolean isNetworkConnected(Context context) {
        // Uses the Context passed in, not the stored one; when there is no active network, the
        // result is false.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
            .getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public final MediaSource getAdvertisingId() {
        // Resolving the identifier can block, so calls made on the main thread are refused with a
        // RuntimeException.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new RuntimeException("UI Thread cannot run this method");
        }
        if (this.cachedAdId.get() == null) {
            MediaSource advertisingId = fetchAdvertisingId();
            if (advertisingId == null) {
                // When Play services gives no identifier, the persisted UUID is used instead.
                advertisingId = getOrCreateUuid();
            }
            // If two threads resolve an identifier at once, compareAndSet keeps whichever was
            // stored first, and both callers return that value.
            this.cachedAdId.compareAndSet(null, advertisingId);
        }
        return this.cachedAdId.get();
    }

    @Override
    public final String getAppVersion() {
        try {
            // Any failure here reports the version as "0".
            return this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        } catch (Throwable th) {
            return "0";
        }
    }

    @Override
    public final String getSimOperator() {
        TelephonyManager telephonyManager;
        String operatorName = "";
        // Without the permission or a telephony service, the empty string is returned.
        if (this.context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", this.context.getPackageName()) == PackageManager.PERMISSION_GRANTED && (telephonyManager = (TelephonyManager) this.context.getSystemService("phone")) != null) {
            operatorName = telephonyManager.getSimOperatorName();
        }
        return operatorName;
    }

    @Override
    public final String getNetworkType() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService("connectivity");
            // Wi-Fi wins when both are connected, giving "1", then "0" for mobile, otherwise null.
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return (wifiInfo == null || !wifiInfo.isAvailable() || wifiInfo.getDetailedState() != NetworkInfo.DetailedState.CONNECTED) ? (mobileInfo == null || !mobileInfo.isAvailable() || mobileInfo.getDetailedState() != NetworkInfo.DetailedState.CONNECTED) ? null : "0" : "1";
        } catch (Throwable th) {
            return null;
        }
    }

    @Override
    public final String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public final String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public final int getScreenWidth() {
        Display defaultDisplay = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
        Point point = new Point();
        // From API 17, getRealSize gives the full display size. Older releases call getRawWidth by
        // reflection and fall back to getWidth if the lookup or the call fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            defaultDisplay.getRealSize(point);
            return point.x;
        }
        try {
            return ((Integer) Display.class.getMethod("getRawWidth", new Class[0]).invoke(defaultDisplay, new Object[0])).intValue();
        } catch (Exception e) {
            return defaultDisplay.getWidth();
        }
    }

    @Override
    public final int getScreenHeight() {
        Display defaultDisplay = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
        Point point = new Point();
        // Same approach as getScreenWidth, applied to the height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            defaultDisplay.getRealSize(point);
            return point.y;
        }
        try {
            return ((Integer) Display.class.getMethod("getRawHeight", new Class[0]).invoke(defaultDisplay, new Object[0])).intValue();
        } catch (Exception e) {
            return defaultDisplay.getHeight();
        }
    }

    @Override
    public final double getVolumeRatio() {
        AudioManager audioManager = (AudioManager) this.context.getSystemService("audio");
        // These values are kept when the Activity's volume control stream is rejected below.
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // For an Activity, the stream chosen by its window's volume control is measured instead of
        // music, and an IllegalArgumentException keeps the music values. For example, volume 7 of
        // 15 gives about 0.467.
        if (this.context instanceof Activity) {
            try {
                int volumeControlStream = ((Activity) context).getWindow().getVolumeControlStream();
                streamVolume = audioManager.getStreamVolume(volumeControlStream);
                streamMaxVolume = audioManager.getStreamMaxVolume(volumeControlStream);
            } catch (IllegalArgumentException e) {
            }
        }
        return ((double) streamVolume) / ((double) streamMaxVolume);
    }

    @Override
    public final int getOrientation() {
        Configuration configuration = this.context.getResources().getConfiguration();
        int orientation = configuration.orientation;
        // Portrait and landscape map to SINGLE and DOUBLE. Any other value, including undefined,
        // maps to 0.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return Mode.SINGLE;
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return Mode.DOUBLE;
            }
            if (orientation == Configuration.ORIENTATION_UNDEFINED) {
                return 0;
            }
            return 0;
        }
    }

    @Override
    public final float getScreenDensity() {
        WindowManager windowManager = (WindowManager) this.context.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.density;
    }

    @Override
    public final int getTouchTargetSize() {
        // 48dp at density 2.0 gives 96 px and at density 1.5 gives 72 px. Fractions are truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0f, this.context.getResources().getDisplayMetrics());
    }

    /**
     * Loads the Play services identifier client class before calling it, so its absence yields
     * null rather than an error.
     */
    private MediaSource fetchAdvertisingId() {
        try {
            if (Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient") == null) {
                return null;
            }
            // Makes up to three attempts. A Play services error, an I/O error or a
            // NullPointerException moves on to the next attempt, and null is returned after the
            // third failure.
            for (int i = 1; i <= 3; i++) {
                try {
                    AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                    String id = advertisingIdInfo.getId();
                    boolean isLimitAdTrackingEnabled = advertisingIdInfo.isLimitAdTrackingEnabled();
                    // The identifier is paired with the user's limit-ad-tracking flag.
                    return new MediaSource(id, isLimitAdTrackingEnabled);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | IOException | NullPointerException e) {
                }
            }
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns the persisted install identifier, creating and saving one on first use; its
     * limit-ad-tracking flag is false in both cases.
     */
    private MediaSource getOrCreateUuid() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        String storedId = null;
        try {
            // A value stored under this key with another type throws ClassCastException and is
            // treated as missing, so a new UUID replaces it.
            storedId = defaultSharedPreferences.getString("com.five_corp.ad.uuid", null);
        } catch (ClassCastException e) {
        }
        if (storedId != null) {
            return new MediaSource(storedId, false);
        }
        String uuid = UUID.randomUUID().toString();
        // The prefix marks emulator builds ("e") apart from real devices ("r").
        if (Build.FINGERPRINT.startsWith("generic")) {
            uuid = "e" + uuid;
        } else {
            uuid = "r" + uuid;
        }
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putString("com.five_corp.ad.uuid", uuid);
        // commit writes synchronously, so the new UUID is stored before it is returned and later
        // calls read the same value.
        edit.commit();
        return new MediaSource(uuid, false);
    }
}
