/*
 * Pairs an AdType with a spot id. They are given directly or resolved from a key through
 * AdFrameResolver, whose pair gives the type first and the id second.
 */
package jp.evlaDex.AdAdapter

import jp.evlaDex.AdFrameResolver
import jp.evlaDex.AdAdapter.AdContainerView.AdType

class AdSpotConfig {
    internal val adType: AdType
    internal val spotId:String
    constructor(adType:AdType, spotId:String) {
        this.adType = adType
        this.spotId = spotId
    }

    constructor(spotIdKey: String) {
        val pair = AdFrameResolver.getInstance().resolveAdType(spotIdKey)
        adType = pair.first
        spotId = pair.second
    }
}
