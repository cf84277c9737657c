package com.ad.media;

import com.ad.media.playback.config.CacheConfig;
import com.ad.media.playback.error.ParseException;
import com.ad.media.playback.model.CountLimit;
import com.ad.media.playback.model.CountTrigger;
import com.ad.media.playback.model.PlayerType;
import com.ad.media.playback.model.RedirectType;
import com.ad.media.playback.model.tracking.BeaconType;
import com.ad.media.playback.model.tracking.TrackingEventType;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.FullListener;
import com.ads.media.playback.markup.ImageRef;
import com.ads.media.playback.markup.LayoutConfig;
import com.ads.media.playback.markup.PlaybackConfig;
import com.ads.media.playback.markup.RangeListener;
import com.ads.media.playback.markup.VideoConfig;
import com.ads.media.playback.markup.html.HtmlContent;
import com.ads.media.playback.markup.template.AdTemplate;
import com.ads.media.playback.markup.template.AreaAction;
import com.ads.media.playback.markup.template.ClickableArea;
import com.ads.media.playback.markup.template.DualImage;
import com.ads.media.playback.markup.template.ElementSource;
import com.ads.media.playback.markup.template.ElementSpec;
import com.ads.media.playback.markup.template.ElementType;
import com.ads.media.playback.markup.template.ImageSequence;
import com.ads.media.playback.markup.template.MovieSource;
import com.ads.media.playback.markup.template.ProgressColors;
import com.ads.media.playback.markup.template.TemplateElement;
import com.ads.media.playback.markup.template.TextElement;
import com.ads.media.playback.markup.template.TimingRule;
import com.ads.media.playback.markup.template.VisibilityRule;
import com.ads.media.playback.markup.tracking.TrackingEntry;
import com.ads.media.playback.markup.tracking.TrackingPoint;
import com.ads.media.playback.markup.tracking.TrackingRule;
import com.ads.playback.ErrorCode;
import com.ads.playback.SlotConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the ad server's JSON. This is the SDK's own format; a stand-in server produces it.
 *
 * <p>Ad check response (GET of AdRequestSerializer.serializeMarkups; an empty body means no ad):
 * <pre>
 * { "config":    media config, see below (optional)
 *   "ads":       [ markup, ... ]
 *   "listeners": [ {"action": "ADD"|"REMOVE", "key": creative id, "value": epoch ms}, ... ]
 *   "blocked":   { creative id: [ {"startMs": n, "endMs": n}, ... ], ... } }
 * </pre>
 * A creative id is "campaignId-creativeId". ADD keeps the creative from showing before value,
 * REMOVE drops it from the cache; "blocked" spans keep it from showing in between.
 *
 * <p>Media config:
 * <pre>
 * { "slots": [ {"slotId": s, "formats": ["W320_H180", "CUSTOM_LAYOUT", ...], "suppressRate": 0.0} ],
 *   "errorReports": false,      send SDK error reports
 *   "moat": {"enabled": false} }
 * </pre>
 *
 * <p>Markup (one ad). Required: adId, cacheKey, creativeType, campaignId, creativeId, expiresAt,
 * width, height, sizeType, media. Times are epoch milliseconds, durations milliseconds.
 * <pre>
 * adId             ad id (part of the request hash)
 * cacheKey         name the stored copy of this markup is saved under
 * creativeType     1 movie, 2 image
 * campaignId, creativeId
 * durationMs       movie duration
 * expiresAt        not shown after this time
 * timeRanges       [ {"start": n, "end": n} ] shown only inside one of them (optional)
 * width, height, sizeType   creative size; sizeType W320_H180, W640_H360, W300_H250, W600_H500, FREE_SIZE
 * playerType       FULL_CACHE_PLAYER (default) or PARTIAL_CACHE_PLAYER
 * bufferMs         partial-cache player: movie cached ahead of the position (default 0)
 * redirectType     REDIRECT_IN_BROWSER (default), REDIRECT_IN_WEBVIEW, BEACON, REDIRECT_TO_APP
 * appUrl           intent URI for REDIRECT_TO_APP (optional)
 * countTrigger     when a play counts: START, VIEW_THROUGH or NONE (default)
 * countLimit       UNTIL_IMPRESSION drops the ad after its impression; NONE (default)
 * excludedSlots    slot ids the ad must not show in (optional)
 * slots            if given, the only slot ids the ad may show in
 * maxActive        how many views may show it at once (default 1)
 * viewabilityThreshold  visible ratio needed to play (default 0.5)
 * media            the movie or image file: file ref
 * poster           image shown before the movie plays: file ref (optional)
 * endCard          end card image: file ref (optional)
 * adParameter, advertiserName   strings handed to the app (optional)
 * targeting        installed package name, or {"op": "n"|"a"|"o", "v": [targeting, ...]} (optional)
 * slotBlocks       [ {"slotId": s, "blockId": n} ]
 * blocks           [ block ]
 * impression, viewableImpression   tracking point (below) at which they count
 * beacons          [ {"point": tracking point, "beacon": BeaconType name} ]
 * trackers         [ {"event": TrackingEventType name, "url": u} or {"point": tracking point, "url": u} ]
 * moat             {"partnerCode": p, "params": [ {"key": k, "value": v} ], "timing": 0 on load | 1 on impression}
 * </pre>
 * A file ref is {"url": u, "persistent": false, "name": n}; every file of an ad is cached before
 * the ad can show. A tracking point is {"type": "PLAY_TIME"|"VIEWABLE_TIME", "timeMs": n,
 * "viewability": ratio}.
 *
 * <p>A block holds the settings of the ad in the slots mapped to it. Its keys are the fields of
 * AdMarkup.AdBlock: "id"; per format a button and click config ("clickable" W320_H180,
 * "exitEffect" W300_H250, "bounds" IN_FEED, "detail" BOUNCE, "enterEffect"
 * INTERSTITIAL_LANDSCAPE, "element" INTERSTITIAL_PORTRAIT), "corners", "media" (end card), "tracking"
 * (the CUSTOM_LAYOUT template) and "buttonConfigs" (full screen). Inside a block every object
 * uses the field names of the AdMarkup class it fills, AdMarkup's enums are given by their
 * numeric codes, files are file refs, and templates are:
 * <pre>
 * template  {"width": n, "height": n, "elements": [element], "clickableAreas": [area]}
 * element   {"left", "top", "zIndex", "width", "height", "visibility": rule, "content": content}
 * content   {"type": ElementType name, then by type "image": file ref, "text": text,
 *            "movie": {"x", "y", "width", "height"} (optional), "html": html,
 *            "animatedImage": {"images": [file ref], "frameDurationMs", "loop"},
 *            "countCircle": {"elapsedColor", "remainingColor", "fillColor", "textColor"},
 *            "progressBar": {"first": file ref, "second": file ref}}
 * text      {"text", "gravity": START|CENTER|END, "fontSize", "color", "bold", "padding", "textSize"}
 * html      {"template", "width", "height", "resources": [file ref]}
 * area      {"action": AreaAction name, "left", "top", "zIndex", "width", "height", "visibility", "url"}
 * rule      {"timing": {"mode", "startMs", "endMs"}, "sound": ALWAYS|ONLY_WHEN_ENABLED|ONLY_WHEN_DISABLED,
 *            "play": ALWAYS|ONLY_WHEN_PLAYING|ONLY_WHEN_PAUSED}
 * </pre>
 * Colors are ARGB hex strings.
 */
final class SessionState implements DataSource {

    @Override
    public final SlotConfig getAd(String json) throws JSONException, ParseException {
        JSONObject root = new JSONObject(json);
        SlotConfig slotConfig = new SlotConfig();
        if (root.has("config")) {
            slotConfig.config = parseSettings(root.getJSONObject("config"));
        }
        slotConfig.mediaItems = new ArrayList<AdMarkup>();
        JSONArray ads = root.optJSONArray("ads");
        for (int i = 0; ads != null && i < ads.length(); i++) {
            slotConfig.mediaItems.add(parseMarkup(ads.getJSONObject(i)));
        }
        JSONArray listeners = root.optJSONArray("listeners");
        if (listeners != null) {
            slotConfig.fullListeners = new ArrayList<FullListener>();
            for (int i = 0; i < listeners.length(); i++) {
                JSONObject item = listeners.getJSONObject(i);
                slotConfig.fullListeners.add(new FullListener(enumOf(FullListener.Action.class, item.getString("action")),
                        item.getString("key"), item.optString("value", null)));
            }
        }
        JSONObject blocked = root.optJSONObject("blocked");
        if (blocked != null) {
            slotConfig.listenersByKey = new HashMap<String, List<RangeListener>>();
            for (Iterator<String> keys = blocked.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray spans = blocked.getJSONArray(key);
                List<RangeListener> list = new ArrayList<RangeListener>();
                for (int i = 0; i < spans.length(); i++) {
                    JSONObject span = spans.getJSONObject(i);
                    list.add(new RangeListener(span.getLong("startMs"), span.getLong("endMs")));
                }
                slotConfig.listenersByKey.put(key, list);
            }
        }
        return slotConfig;
    }

    @Override
    public final AdMarkup getRequest(String json) throws JSONException, ParseException {
        return parseMarkup(new JSONObject(json));
    }

    @Override
    public final CacheConfig getSettings(String json) throws JSONException {
        return parseSettings(new JSONObject(json));
    }

    private static CacheConfig parseSettings(JSONObject object) throws JSONException {
        List<CacheConfig.SlotRule> rules = new ArrayList<CacheConfig.SlotRule>();
        JSONArray slots = object.optJSONArray("slots");
        for (int i = 0; slots != null && i < slots.length(); i++) {
            JSONObject slot = slots.getJSONObject(i);
            Set<AdFormat> formats = EnumSet.noneOf(AdFormat.class);
            JSONArray names = slot.getJSONArray("formats");
            for (int j = 0; j < names.length(); j++) {
                formats.add(enumOf(AdFormat.class, names.getString(j)));
            }
            rules.add(new CacheConfig.SlotRule(formats, slot.getString("slotId"), slot.optDouble("suppressRate", 0.0)));
        }
        JSONObject moat = object.optJSONObject("moat");
        com.ads.playback.config.MoatConfig moatConfig = moat == null ? null
                : new com.ads.playback.config.MoatConfig(new com.ads.playback.config.MoatConfig.Flags(moat.optBoolean("enabled", false)));
        return new CacheConfig(object.toString(), rules, object.optBoolean("errorReports", false), moatConfig);
    }

    private static AdMarkup parseMarkup(JSONObject object) throws JSONException, ParseException {
        // every file ref met while reading goes into the ad's list of files to cache
        Collection<ImageRef> files = new LinkedHashSet<ImageRef>();
        List<AdMarkup.TimeRange> timeRanges = null;
        JSONArray ranges = object.optJSONArray("timeRanges");
        if (ranges != null) {
            timeRanges = new ArrayList<AdMarkup.TimeRange>();
            for (int i = 0; i < ranges.length(); i++) {
                AdMarkup.TimeRange range = new AdMarkup.TimeRange();
                range.start = ranges.getJSONObject(i).getLong("start");
                range.end = ranges.getJSONObject(i).getLong("end");
                timeRanges.add(range);
            }
        }
        List<AdMarkup.ElementIdMapping> slotBlocks = new ArrayList<AdMarkup.ElementIdMapping>();
        JSONArray mappings = object.optJSONArray("slotBlocks");
        for (int i = 0; mappings != null && i < mappings.length(); i++) {
            AdMarkup.ElementIdMapping mapping = new AdMarkup.ElementIdMapping();
            mapping.key = mappings.getJSONObject(i).getString("slotId");
            mapping.id = mappings.getJSONObject(i).getInt("blockId");
            slotBlocks.add(mapping);
        }
        List<AdMarkup.AdBlock> blocks = new ArrayList<AdMarkup.AdBlock>();
        JSONArray blockArray = object.optJSONArray("blocks");
        for (int i = 0; blockArray != null && i < blockArray.length(); i++) {
            AdMarkup.AdBlock block = new AdMarkup.AdBlock();
            fill(block, blockArray.getJSONObject(i), files);
            blocks.add(block);
        }
        List<TrackingEntry> beacons = new ArrayList<TrackingEntry>();
        JSONArray beaconArray = object.optJSONArray("beacons");
        for (int i = 0; beaconArray != null && i < beaconArray.length(); i++) {
            JSONObject item = beaconArray.getJSONObject(i);
            beacons.add(new TrackingEntry(parsePoint(item.getJSONObject("point")), enumOf(BeaconType.class, item.getString("beacon"))));
        }
        List<TrackingRule> trackers = new ArrayList<TrackingRule>();
        JSONArray trackerArray = object.optJSONArray("trackers");
        for (int i = 0; trackerArray != null && i < trackerArray.length(); i++) {
            JSONObject item = trackerArray.getJSONObject(i);
            trackers.add(new TrackingRule(item.has("event") ? enumOf(TrackingEventType.class, item.getString("event")) : null,
                    item.has("point") ? parsePoint(item.getJSONObject("point")) : null, item.getString("url")));
        }
        AdMarkup.TrackingContainer extras = null;
        JSONObject moat = object.optJSONObject("moat");
        if (moat != null) {
            extras = new AdMarkup.TrackingContainer();
            extras.tracking = new AdMarkup.EventTracking();
            extras.tracking.vendor = moat.getString("partnerCode");
            extras.tracking.urls = new ArrayList<AdMarkup.TrackingUrl>();
            JSONArray params = moat.optJSONArray("params");
            for (int i = 0; params != null && i < params.length(); i++) {
                AdMarkup.TrackingUrl param = new AdMarkup.TrackingUrl();
                param.url = params.getJSONObject(i).getString("key");
                param.value = params.getJSONObject(i).getString("value");
                extras.tracking.urls.add(param);
            }
            extras.tracking.timing = AdMarkup.TrackingTiming.fromCode(moat.optInt("timing", 0));
        }
        Object targeting = object.opt("targeting");
        ImageRef media = parseImageRef(object.getJSONObject("media"), files);
        ImageRef poster = object.has("poster") ? parseImageRef(object.getJSONObject("poster"), files) : null;
        ImageRef endCard = object.has("endCard") ? parseImageRef(object.getJSONObject("endCard"), files) : null;

        AdMarkup markup = new AdMarkup(
                object.getString("adId"),
                CreativeType.fromCode(object.getInt("creativeType")),
                object.getString("cacheKey"),
                null,
                new VideoConfig(object.getInt("campaignId"), object.getInt("creativeId")),
                enumOf(CountTrigger.class, object.optString("countTrigger", "NONE")),
                enumOf(CountLimit.class, object.optString("countLimit", "NONE")),
                object.getLong("expiresAt"),
                timeRanges,
                0.0,
                new LayoutConfig(object.getInt("width"), object.getInt("height"),
                        enumOf(LayoutConfig.SizeType.class, object.getString("sizeType"))),
                object.has("durationMs") ? Integer.valueOf(object.getInt("durationMs")) : null,
                enumOf(PlayerType.class, object.optString("playerType", "FULL_CACHE_PLAYER")),
                enumOf(RedirectType.class, object.optString("redirectType", "REDIRECT_IN_BROWSER")),
                new PlaybackConfig(object.optInt("bufferMs", 0)),
                object.optString("appUrl", null),
                stringList(object.optJSONArray("excludedSlots")),
                stringList(object.optJSONArray("slots")),
                object.optInt("maxActive", 1),
                media,
                poster,
                endCard,
                object.optString("adParameter", null),
                targeting == JSONObject.NULL ? null : targeting,
                object.optString("advertiserName", null),
                null,
                null,
                null,
                slotBlocks,
                blocks,
                trackers,
                object.optDouble("viewabilityThreshold", 0.5),
                new TrackingEntry(parsePoint(object.getJSONObject("impression")), null),
                new TrackingEntry(parsePoint(object.getJSONObject("viewableImpression")), null),
                beacons,
                extras,
                null,
                new ArrayList<ImageRef>(files));
        markup.json = object.toString();
        return markup;
    }

    private static List<String> stringList(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static TrackingPoint parsePoint(JSONObject object) throws JSONException {
        return new TrackingPoint(enumOf(TrackingPoint.Type.class, object.getString("type")), object.getLong("timeMs"),
                object.optDouble("viewability", 0.0));
    }

    private static ImageRef parseImageRef(JSONObject object, Collection<ImageRef> files) throws JSONException {
        ImageRef ref = new ImageRef(object.getString("url"), object.optBoolean("persistent", false),
                object.optString("name", null));
        files.add(ref);
        return ref;
    }

    private static <E extends Enum<E>> E enumOf(Class<E> type, String name) throws JSONException {
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            throw new JSONException("unknown " + type.getSimpleName() + ": " + name);
        }
    }

    private static AdTemplate parseTemplate(JSONObject object, Collection<ImageRef> files) throws JSONException {
        List<TemplateElement> elements = new ArrayList<TemplateElement>();
        JSONArray elementArray = object.optJSONArray("elements");
        for (int i = 0; elementArray != null && i < elementArray.length(); i++) {
            JSONObject item = elementArray.getJSONObject(i);
            elements.add(new TemplateElement(parseContent(item.getJSONObject("content"), files), item.getInt("left"),
                    item.getInt("top"), item.optInt("zIndex", 0), item.getInt("width"), item.getInt("height"),
                    parseRule(item.optJSONObject("visibility"))));
        }
        List<ClickableArea> areas = new ArrayList<ClickableArea>();
        JSONArray areaArray = object.optJSONArray("clickableAreas");
        for (int i = 0; areaArray != null && i < areaArray.length(); i++) {
            JSONObject item = areaArray.getJSONObject(i);
            areas.add(new ClickableArea(enumOf(AreaAction.class, item.getString("action")), item.getInt("left"),
                    item.getInt("top"), item.optInt("zIndex", 0), item.getInt("width"), item.getInt("height"),
                    parseRule(item.optJSONObject("visibility")), item.optString("url", null)));
        }
        return new AdTemplate(object.getInt("width"), object.getInt("height"), elements, areas);
    }

    private static ElementSpec parseContent(JSONObject object, Collection<ImageRef> files) throws JSONException {
        ElementType type = enumOf(ElementType.class, object.getString("type"));
        ImageRef image = object.has("image") ? parseImageRef(object.getJSONObject("image"), files) : null;
        TextElement text = null;
        JSONObject textObject = object.optJSONObject("text");
        if (textObject != null) {
            text = new TextElement(textObject.getString("text"),
                    enumOf(TextElement.Gravity.class, textObject.optString("gravity", "CENTER")),
                    textObject.optInt("fontSize", 14), textObject.optString("color", "FF000000"),
                    textObject.optBoolean("bold", false),
                    textObject.has("padding") ? Integer.valueOf(textObject.getInt("padding")) : null,
                    textObject.has("textSize") ? Integer.valueOf(textObject.getInt("textSize")) : null);
        }
        ElementSource movie = null;
        if (type == ElementType.MOVIE) {
            JSONObject region = object.optJSONObject("movie");
            movie = new ElementSource(region == null ? null : new MovieSource(region.getInt("x"), region.getInt("y"),
                    region.getInt("width"), region.getInt("height")));
        }
        HtmlContent html = object.has("html") ? parseHtml(object.getJSONObject("html"), files) : null;
        ImageSequence sequence = null;
        JSONObject sequenceObject = object.optJSONObject("animatedImage");
        if (sequenceObject != null) {
            List<ImageRef> images = new ArrayList<ImageRef>();
            JSONArray imageArray = sequenceObject.getJSONArray("images");
            for (int i = 0; i < imageArray.length(); i++) {
                images.add(parseImageRef(imageArray.getJSONObject(i), files));
            }
            sequence = new ImageSequence(images, sequenceObject.getInt("frameDurationMs"), sequenceObject.optBoolean("loop", false));
        }
        ProgressColors colors = null;
        JSONObject colorObject = object.optJSONObject("countCircle");
        if (colorObject != null) {
            colors = new ProgressColors(colorObject.getString("elapsedColor"), colorObject.getString("remainingColor"),
                    colorObject.getString("fillColor"), colorObject.getString("textColor"));
        }
        DualImage progressBar = null;
        JSONObject barObject = object.optJSONObject("progressBar");
        if (barObject != null) {
            progressBar = new DualImage(parseImageRef(barObject.getJSONObject("first"), files),
                    parseImageRef(barObject.getJSONObject("second"), files));
        }
        return new ElementSpec(type, image, text, movie, html, sequence, colors, progressBar);
    }

    private static HtmlContent parseHtml(JSONObject object, Collection<ImageRef> files) throws JSONException {
        List<ImageRef> resources = new ArrayList<ImageRef>();
        JSONArray array = object.optJSONArray("resources");
        for (int i = 0; array != null && i < array.length(); i++) {
            resources.add(parseImageRef(array.getJSONObject(i), files));
        }
        return new HtmlContent(object.getString("template"), object.getInt("width"), object.getInt("height"), resources);
    }

    private static VisibilityRule parseRule(JSONObject object) throws JSONException {
        if (object == null) {
            return null;
        }
        TimingRule timing = null;
        JSONObject timingObject = object.optJSONObject("timing");
        if (timingObject != null) {
            timing = new TimingRule(enumOf(TimingRule.Mode.class, timingObject.getString("mode")),
                    timingObject.has("startMs") ? Integer.valueOf(timingObject.getInt("startMs")) : null,
                    timingObject.has("endMs") ? Integer.valueOf(timingObject.getInt("endMs")) : null);
        }
        return new VisibilityRule(timing,
                enumOf(VisibilityRule.SoundCondition.class, object.optString("sound", "ALWAYS")),
                enumOf(VisibilityRule.PlayCondition.class, object.optString("play", "ALWAYS")));
    }

    /**
     * Sets the public fields of one of AdMarkup's mutable nested classes from the keys of the same
     * name; absent keys keep the field's default.
     */
    private static void fill(Object target, JSONObject object, Collection<ImageRef> files)
            throws JSONException, ParseException {
        for (Field field : target.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !object.has(field.getName())) {
                continue;
            }
            Object value = object.isNull(field.getName()) ? null
                    : convert(field.getGenericType(), object.get(field.getName()), files);
            try {
                field.set(target, value);
            } catch (IllegalAccessException e) {
                throw new JSONException("cannot set " + field.getName());
            }
        }
    }

    private static Object convert(Type type, Object value, Collection<ImageRef> files)
            throws JSONException, ParseException {
        if (type instanceof ParameterizedType) {
            Type item = ((ParameterizedType) type).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(item, array.get(i), files));
            }
            return list;
        }
        Class<?> clas = (Class<?>) type;
        if (clas == String.class) {
            return value.toString();
        } else if (clas == Integer.class || clas == int.class) {
            return ((Number) value).intValue();
        } else if (clas == Long.class || clas == long.class) {
            return ((Number) value).longValue();
        } else if (clas == Double.class || clas == double.class) {
            return ((Number) value).doubleValue();
        } else if (clas == Boolean.class || clas == boolean.class) {
            return (Boolean) value;
        } else if (clas == ImageRef.class) {
            return parseImageRef((JSONObject) value, files);
        } else if (clas == AdTemplate.class) {
            return parseTemplate((JSONObject) value, files);
        } else if (clas == HtmlContent.class) {
            return parseHtml((JSONObject) value, files);
        } else if (clas.isEnum()) {
            return enumFromCode(clas, ((Number) value).intValue());
        }
        try {
            Object nested = clas.getConstructor().newInstance();
            fill(nested, (JSONObject) value, files);
            return nested;
        } catch (ReflectiveOperationException e) {
            throw new JSONException("cannot read " + clas.getSimpleName());
        }
    }

    /**
     * AdMarkup's enums map their codes through fromCode, which throws ParseException for an
     * unknown code.
     */
    private static Object enumFromCode(Class<?> clas, int code) throws JSONException, ParseException {
        try {
            Method fromCode = clas.getMethod("fromCode", int.class);
            return fromCode.invoke(null, code);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof ParseException) {
                throw (ParseException) e.getCause();
            }
            throw new JSONException("cannot read " + clas.getSimpleName());
        } catch (NoSuchMethodException e) {
            Object[] constants = clas.getEnumConstants();
            if (code < 0 || code >= constants.length) {
                throw new ParseException(ErrorCode.ASSERTION_ERROR, clas.getSimpleName() + " " + code, null);
            }
            return constants[code];
        } catch (IllegalAccessException e) {
            throw new JSONException("cannot read " + clas.getSimpleName());
        }
    }
}
