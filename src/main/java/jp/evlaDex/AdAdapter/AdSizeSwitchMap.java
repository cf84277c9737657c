package jp.evlaDex.AdAdapter;

/**
 * Maps each AdType to a fixed case number so a switch can dispatch on an int. Slots never assigned
 * stay 0, which matches no case.
 */
public final class AdSizeSwitchMap {

    // Case index of each ad type for switch statements over AdType.
    public static final int[] $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType = new int[AdContainerView.AdType.values().length];

    static {
        // The array is indexed by ordinal, so its length always follows the enum. Case numbers 1
        // to 18 must stay unique. Reordering the enum changes the ordinals but not these numbers.
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdContainerView.AdType.FiveW320H180.ordinal()] = 1;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdContainerView.AdType.FiveW320H180FullWidth.ordinal()] = 2;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdContainerView.AdType.FiveCustom.ordinal()] = 3;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdContainerView.AdType.ApplovinFullscreen.ordinal()] = 4;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdContainerView.AdType.ApplovinVideo.ordinal()] = 5;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdContainerView.AdType.ApplovinVideoFullSize.ordinal()] = 6;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdContainerView.AdType.ZucksFullscreen.ordinal()] = 7;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdContainerView.AdType.ZucksBanner.ordinal()] = 8;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdContainerView.AdType.AppVador.ordinal()] = 9;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdContainerView.AdType.AdMobBanner.ordinal()] = 10;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdContainerView.AdType.AdMobRect.ordinal()] = 11;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdContainerView.AdType.AdMobDFPBanner.ordinal()] = 12;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdContainerView.AdType.AdMobDFPRect.ordinal()] = 13;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdContainerView.AdType.AdgNativeList.ordinal()] = 14;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdContainerView.AdType.AdgNativeCollection.ordinal()] = 15;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdContainerView.AdType.AdgBanner.ordinal()] = 16;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdContainerView.AdType.AdgRect.ordinal()] = 17;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdContainerView.AdType.AdgWall.ordinal()] = 18;
    }
}
