package jp.evlaDex.AdAdapter;

/**
 * Maps each AdType to a fixed case number so a switch can dispatch on an int. Slots never assigned
 * stay 0, which matches no case.
 */
public final class AdSizeSwitchMap {

    // Case index of each ad type for switch statements over AdType.
    public static final int[] $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType = new int[AdSpotSettings.AdType.values().length];

    static {
        // The array is indexed by ordinal, so its length always follows the enum. Case numbers 1
        // to 18 must stay unique. Reordering the enum changes the ordinals but not these numbers.
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdSpotSettings.AdType.FiveW320H180.ordinal()] = 1;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdSpotSettings.AdType.FiveW320H180FullWidth.ordinal()] = 2;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdSpotSettings.AdType.FiveCustom.ordinal()] = 3;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdSpotSettings.AdType.ApplovinFullscreen.ordinal()] = 4;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdSpotSettings.AdType.ApplovinVideo.ordinal()] = 5;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdSpotSettings.AdType.ApplovinVideoFullSize.ordinal()] = 6;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdSpotSettings.AdType.ZucksFullscreen.ordinal()] = 7;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdSpotSettings.AdType.ZucksBanner.ordinal()] = 8;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdSpotSettings.AdType.AppVador.ordinal()] = 9;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdSpotSettings.AdType.AdMobBanner.ordinal()] = 10;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdSpotSettings.AdType.AdMobRect.ordinal()] = 11;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdSpotSettings.AdType.AdMobDFPBanner.ordinal()] = 12;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdSpotSettings.AdType.AdMobDFPRect.ordinal()] = 13;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdSpotSettings.AdType.AdgNativeList.ordinal()] = 14;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdSpotSettings.AdType.AdgNativeCollection.ordinal()] = 15;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdSpotSettings.AdType.AdgBanner.ordinal()] = 16;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdSpotSettings.AdType.AdgRect.ordinal()] = 17;
        $SwitchMap$jp$evlaDex$AdAdapter$AdSpotSettings$AdType[AdSpotSettings.AdType.AdgWall.ordinal()] = 18;
    }
}
