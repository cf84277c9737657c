package com.ad.media;

import android.content.Context;

import com.ads.playback.MediaSource;

/**
 * Device, network and screen facts the SDK reports and lays out with.
 */
interface NetworkChecker {
    String getOsVersion();

    boolean isNetworkConnected(Context context);

    /**
     * The advertising id, or a stored random id when Play services give none. Not on the main
     * thread.
     */
    MediaSource getAdvertisingId();

    String getAppVersion();

    String getSimOperator();

    String getNetworkType();

    String getDeviceModel();

    String getDeviceManufacturer();

    int getScreenWidth();

    int getScreenHeight();

    double getVolumeRatio();

    /**
     * Mode.SINGLE in portrait, Mode.DOUBLE in landscape, 0 otherwise.
     */
    int getOrientation();

    float getScreenDensity();

    int getTouchTargetSize();
}
