/*
 * Decides whether an ad markup may be used for a slot, format and playback position, and whether a
 * slot request passes the cache rules. isUsableFor chains gates in order: targeting, Moat state,
 * slot lookup, per-format layout checks, overlay file readiness in FrequencyCapStore, skip offset,
 * time ranges, allowed formats, slot include and exclude lists, the limit on concurrently active
 * ads, and the next allowed time. matchesTargeting evaluates targeting recursively against
 * installed packages. check applies random suppression from the first matching slot rule, and
 * isUsable is a lighter test on position, targeting and element ids.
 */
package com.ad.media;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ads.playback.ErrorCode;
import com.ads.playback.SourceResolver;
import com.ad.media.playback.config.CacheConfig;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.LayoutConfig;
import com.ads.media.playback.markup.MetaData;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EligibilityChecker implements SourceResolver {

    private static final String TAG = EligibilityChecker.class.toString();

    private final Context context;
    private final AdPacing config;
    private final Random random;
    private final MetaData placement;
    /**
     * Supplies overlay file readiness through canShow.
     */
    private final FrequencyCapStore capTracker;
    /**
     * Counts active ads sharing a video config, used against the markup's sequence limit.
     */
    private final ActiveAdTracker visibleCounter;

    @Override
    public final boolean isUsableFor(AdMarkup adMarkup, String slotId, AdFormat adFormat, long positionMs) {
        // Each flag also requires the previous one. A markup with Moat tracking passes only while
        // MoatLoader reports DISABLED.
        boolean androidEligible = adMarkup.payload == null || matchesTargeting(adMarkup.payload);
        boolean moatEligible = androidEligible && (adMarkup.extras == null || adMarkup.extras.tracking == null || MoatLoader.getState() == MoatState.DISABLED);
        // A null block for the slot rejects the markup before any format checks.
        boolean slotEligible = moatEligible && AdMarkup.findAdBlock(adMarkup, slotId) != null;
        if (!androidEligible || !moatEligible || !slotEligible) return false;

        // Repeats the lookup from the slot gate.
        AdMarkup.AdBlock ad = AdMarkup.findAdBlock(adMarkup, slotId);
        boolean sizeOk = false;
        if (ad != null) {
            LayoutConfig config = adMarkup.layoutConfig;
            // Each format needs the block field it uses and, for most formats, a layout size type
            // it supports; formats not listed here are accepted.
            switch (adFormat) {
                case INTERSTITIAL_PORTRAIT: {
                    if (ad.element != null) {
                        // A square layout counts as landscape. In that case the portrait format
                        // needs the element's layout, and FREE_SIZE is always rejected.
                        boolean landscape = config.width >= config.height;
                        sizeOk = !(landscape && ad.element.layout == null)
                                && config.sizeType != LayoutConfig.SizeType.FREE_SIZE;
                        break;
                    } else {
                        sizeOk = false;
                        break;
                    }
                }
                case INTERSTITIAL_LANDSCAPE:
                    sizeOk = ad.enterEffect != null
                            && (config.sizeType == LayoutConfig.SizeType.W320_H180
                            || config.sizeType == LayoutConfig.SizeType.W640_H360
                            || config.sizeType == LayoutConfig.SizeType.W300_H250
                            || config.sizeType == LayoutConfig.SizeType.W600_H500);
                    break;
                case W320_H180:
                    sizeOk = ad.clickable != null
                            && (config.sizeType == LayoutConfig.SizeType.W320_H180
                            || config.sizeType == LayoutConfig.SizeType.W640_H360);
                    break;
                case BOUNCE:
                    sizeOk = ad.detail != null
                            && (config.sizeType == LayoutConfig.SizeType.W320_H180
                            || config.sizeType == LayoutConfig.SizeType.W640_H360
                            || config.sizeType == LayoutConfig.SizeType.W300_H250
                            || config.sizeType == LayoutConfig.SizeType.W600_H500);
                    break;
                case IN_FEED:
                    sizeOk = ad.bounds != null
                            && config.sizeType != LayoutConfig.SizeType.FREE_SIZE;
                    break;
                case W300_H250:
                    sizeOk = ad.exitEffect != null
                            && (config.sizeType == LayoutConfig.SizeType.W300_H250
                            || config.sizeType == LayoutConfig.SizeType.W600_H500);
                    break;
                case VIDEO_REWARD:
                    // Reward and custom layout formats check only their block field, not the size
                    // type.
                    sizeOk = ad.buttonConfigs != null;
                    break;
                case CUSTOM_LAYOUT:
                    sizeOk = ad.tracking != null;
                    break;
                default:
                    sizeOk = true;
            }
        }

        boolean everythingThere = false;
        if (sizeOk) {
            everythingThere = true;
        }

        if (!everythingThere) {
            return false;
        } else if (!capTracker.canShow(adMarkup)) {
            return false;
        } else if (adMarkup.skipOffsetMs < positionMs) {
            return false;
        } else {
            // A null or empty range list means no time restriction. Ranges are half-open: with
            // start 1000 and end 2000, position 1000 matches and 2000 does not.
            if (adMarkup.timeRanges != null && adMarkup.timeRanges.size() > 0) {
                boolean found = false;
                for (AdMarkup.TimeRange timeRange : adMarkup.timeRanges) {
                    if (timeRange.start <= positionMs && positionMs < timeRange.end) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    return false;
                }
            }

            if (!this.config.allowedFormats.contains(adFormat)) {
                return false;
            } else if (adMarkup.impressionUrls != null && adMarkup.impressionUrls.contains(slotId)) {
                return false;
            } else if (adMarkup.clickTrackers != null && !adMarkup.clickTrackers.contains(slotId)) {
                return false;
            } else if (this.visibleCounter.countActiveFor(adMarkup) >= adMarkup.sequence) {
                return false;
            } else {
                // A null time means no pacing restriction; otherwise the position must have
                // reached it.
                Long allowedTime = this.placement.nextAllowedTime(adMarkup.videoConfig);
                return allowedTime == null || allowedTime <= positionMs;
            }
        }
    }

    // Targeting is either an installed package name or a JSON expression
    // combining values with the "n" (not), "a" (and) and "o" (or) operators.
    private boolean matchesTargeting(Object params) {
        // A string matches only when the package manager finds an installed application with that
        // name.
        if (params instanceof String) {
            String packageName = params.toString();

            try {
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else if (params instanceof JSONObject) {
            try {
                JSONObject jsonObject = (JSONObject) params;
                // A missing "op" or "v", a "n" with other than one value, or an unknown operator
                // throws JSONException, which the catch below turns into a non-match; for example
                // {"op":"n","v":["pkg"]} matches only when pkg is not installed.
                String operator = jsonObject.getString("op");
                JSONArray values = jsonObject.getJSONArray("v");
                if (operator.equals("n")) {
                    if (values.length() != 1) {
                        throw new JSONException("not operator should take exact one param.");
                    } else {
                        return !matchesTargeting(values.get(0));
                    }
                } else if (operator.equals("a")) {
                    // "a" stops at the first non-match and yields true for an empty list, while
                    // "o" below stops at the first match and yields false for an empty list.
                    for (int i = 0; i < values.length(); ++i) {
                        if (!matchesTargeting(values.get(i))) {
                            return false;
                        }
                    }

                    return true;
                } else if (!operator.equals("o")) {
                    throw new JSONException("unsupported operator: " + String.valueOf(operator));
                } else {
                    for (int i = 0; i < values.length(); ++i) {
                        if (matchesTargeting(values.get(i))) {
                            return true;
                        }
                    }

                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        } else {
            // Any other value type, such as a number or a bare JSON array, never matches.
            return false;
        }
    }

    /**
     * random is used only by check, so a seeded Random makes suppression decisions repeatable.
     */
    EligibilityChecker(Context context, AdPacing config, Random random, MetaData placement, FrequencyCapStore capTracker, ActiveAdTracker streamCounter) {
        this.context = context;
        this.config = config;
        this.random = random;
        this.placement = placement;
        this.capTracker = capTracker;
        this.visibleCounter = streamCounter;
    }

    /**
     * Returns null when the slot may be requested and an ErrorCode otherwise.
     */
    @Override
    public final ErrorCode check(String slotId, AdFormat format, CacheConfig cacheConfig) {
        if (cacheConfig == null) {
            return ErrorCode.EMPTY_MEDIA_CONFIG;
        } else {
            // Only the first rule matching both slot id and format is used; later matching rules
            // are ignored.
            for (CacheConfig.SlotRule slotRule : cacheConfig.rules) {
                if (slotRule.formats.contains(format) && slotRule.slotId.equals(slotId)) {
                    // nextDouble lies in [0, 1), so a suppressRate of 0 never suppresses, 1 always
                    // does, and 0.25 suppresses about a quarter of requests.
                    if (this.random.nextDouble() < slotRule.suppressRate) {
                        return ErrorCode.SUPPRESSED;
                    }

                    return null;
                }
            }

            // No rule covers this slot and format pair.
            return ErrorCode.BAD_SLOT_ID;
        }
    }

    @Override
    public final boolean isUsable(AdMarkup adMarkup, long positionMs) {
        boolean matched = false;
        if (adMarkup.skipOffsetMs < positionMs) {
            return false;
        }
        if (adMarkup.payload != null && !this.matchesTargeting(adMarkup.payload)) {
            return false;
        }
        // Returns true as soon as any block id equals an element id; an empty block or element
        // list gives false.
        for (AdMarkup.AdBlock adBlock : adMarkup.adBlocks) {
            for (AdMarkup.ElementIdMapping element : adMarkup.elements) {
                if (element.id == adBlock.id.intValue()) {
                    matched = true;
                    break;
                }
            }
            if (matched) {
                return matched;
            }
        }
        return matched;
    }
}
