// Stand-in for the Ad Generation (ADG) SDK: only the members this app calls.
package com.socdm.d.adgeneration;

public abstract class ADGListener {
    public abstract void onReceiveAd();

    public void onReceiveAd(Object ad) {
    }

    public abstract void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode);

    public void onOpenUrl() {
    }
}
