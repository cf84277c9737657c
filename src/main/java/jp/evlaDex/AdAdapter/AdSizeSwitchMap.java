/*
 * Builds a lookup table at class load that turns an AdType constant into a fixed number from 1 to
 * 18, indexed by the constant's ordinal. Because the table is filled from ordinal() whenever the
 * class loads, each number stays bound to its constant by name, not to the constant's position in
 * the enum.
 */
package jp.evlaDex.AdAdapter;

public final class AdSizeSwitchMap {

    // Case index of each ad type for switch statements over AdType.
    public static final int[] AD_TYPE_CASES = new int[AdContainerView.AdType.values().length];

    static {
        // Lookup is AD_TYPE_CASES[type.ordinal()]; for example ZucksBanner reads 8. A constant
        // with no line here keeps the int default 0.
        AD_TYPE_CASES[AdContainerView.AdType.FiveW320H180.ordinal()] = 1;
        AD_TYPE_CASES[AdContainerView.AdType.FiveW320H180FullWidth.ordinal()] = 2;
        AD_TYPE_CASES[AdContainerView.AdType.FiveCustom.ordinal()] = 3;
        AD_TYPE_CASES[AdContainerView.AdType.ApplovinFullscreen.ordinal()] = 4;
        AD_TYPE_CASES[AdContainerView.AdType.ApplovinVideo.ordinal()] = 5;
        AD_TYPE_CASES[AdContainerView.AdType.ApplovinVideoFullSize.ordinal()] = 6;
        AD_TYPE_CASES[AdContainerView.AdType.ZucksFullscreen.ordinal()] = 7;
        AD_TYPE_CASES[AdContainerView.AdType.ZucksBanner.ordinal()] = 8;
        AD_TYPE_CASES[AdContainerView.AdType.AppVador.ordinal()] = 9;
        AD_TYPE_CASES[AdContainerView.AdType.AdMobBanner.ordinal()] = 10;
        AD_TYPE_CASES[AdContainerView.AdType.AdMobRect.ordinal()] = 11;
        AD_TYPE_CASES[AdContainerView.AdType.AdMobDFPBanner.ordinal()] = 12;
        AD_TYPE_CASES[AdContainerView.AdType.AdMobDFPRect.ordinal()] = 13;
        AD_TYPE_CASES[AdContainerView.AdType.AdgNativeList.ordinal()] = 14;
        AD_TYPE_CASES[AdContainerView.AdType.AdgNativeCollection.ordinal()] = 15;
        AD_TYPE_CASES[AdContainerView.AdType.AdgBanner.ordinal()] = 16;
        AD_TYPE_CASES[AdContainerView.AdType.AdgRect.ordinal()] = 17;
        AD_TYPE_CASES[AdContainerView.AdType.AdgWall.ordinal()] = 18;
    }
}
