/*
 * Holds one parsed ad response: a top-level object whose fields are final references (only json
 * can be reassigned), plus many nested holder classes with public mutable fields and integer-coded
 * enums. Every enum that has a fromCode turns a wire integer into a constant by scanning its
 * constants and throws ParseException on a miss, so an unknown code stops parsing instead of
 * yielding null. Four methods read the stored lists. findAdBlock maps a key to an id through
 * elements and then finds that id in adBlocks. findTrackingFor, getEventTrackersFor and getVendors
 * search trackingList and eventTrackers by TrackingPoint. The lists are kept as the caller passed
 * them, so the object shares them with its builder.
 */
package com.ads.media.playback.markup;

import com.ad.media.CreativeType;
import com.ad.media.playback.model.CountLimit;
import com.ad.media.playback.model.CountTrigger;
import com.ad.media.playback.model.PlayerType;
import com.ad.media.playback.model.RedirectType;
import com.ads.playback.ErrorCode;
import com.ad.media.playback.error.ParseException;
import com.ads.media.playback.markup.html.HtmlContent;
import com.ads.media.playback.markup.template.AdTemplate;
import com.ads.media.playback.markup.tracking.TrackingEntry;
import com.ads.media.playback.markup.tracking.TrackingPoint;
import com.ads.media.playback.markup.tracking.TrackingRule;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Markup for a single ad response.
 */
public final class AdMarkup {

    /**
     * The constructor assigns each argument as given, with no null checks and no copies, so every
     * list field here is the caller's own list object and any later change to that list shows
     * through this markup.
     */
    public final String adId;
    public final CreativeType adSource;
    public final String clickUrl;
    /**
     * Boxed Long, so an absent duration can be null and is distinct from zero; unboxing it without
     * a check throws NullPointerException.
     */
    public final Long durationMs;
    public final VideoConfig videoConfig;
    public final CountTrigger endCard;
    public final CountLimit skipConfig;
    /**
     * Boxed like durationMs, so null and 0 are different states and readers must test for null
     * before doing arithmetic.
     */
    public final Long skipOffsetMs;
    public final List<TimeRange> timeRanges;
    /**
     * Primitive double, so unlike the boxed fields it can never be null; the constructor must
     * always supply a value.
     */
    public final double sizeRatio;
    public final LayoutConfig layoutConfig;
    /**
     * Boxed Integer, so an absent priority is null rather than 0.
     */
    public final Integer priority;
    public final PlayerType autoplayConfig;
    public final RedirectType closeConfig;
    public final PlaybackConfig mediaConfig;
    public final String title;
    public final List<String> impressionUrls;
    public final List<String> clickTrackers;
    /**
     * Primitive int, so it always has a value and cannot signal absence.
     */
    public final int sequence;
    public final ImageRef startConfig;
    public final ImageRef midConfig;
    public final ImageRef endConfig;
    public final String callToAction;
    /**
     * Declared as Object, so readers must cast it; nothing in this class limits its runtime type.
     */
    public final Object payload;
    public final String mimeType;
    public final String language;
    public final String videoUrl;
    public final String posterUrl;
    /**
     * findAdBlock iterates this list without a null check to turn a string key into a block id, so
     * it must be non-null whenever that method runs with non-null arguments.
     */
    public final List<ElementIdMapping> elements;
    /**
     * findAdBlock searches this list second, matching the id found in elements, and iterates it
     * without a null check.
     */
    public final List<AdBlock> adBlocks;
    /**
     * getVendors and getEventTrackersFor both accept a null list here and treat it as empty.
     */
    public final List<TrackingRule> eventTrackers;
    public final double ratio;
    public final TrackingEntry startTracking;
    public final TrackingEntry endTracking;
    /**
     * findTrackingFor returns null and getVendors adds nothing when this list is null.
     */
    public final List<TrackingEntry> trackingList;
    public final TrackingContainer extras;
    public final String badge;
    public final List<ImageRef> overlays;
    /**
     * The JSON text the markup was read from, which storage writes back; set by the parser.
     */
    public String json;

    /**
     * Parameters are positional, and many neighbours share a type (String, ImageRef, List,
     * TrackingEntry), so swapped arguments compile without error; json is not a parameter and
     * stays null until assigned.
     */
    public AdMarkup(
            String adId,
            CreativeType adSource,
            String clickUrl,
            Long durationMs,
            VideoConfig videoConfig,
            CountTrigger endCard,
            CountLimit skipConfig,
            Long skipOffsetMs,
            List<TimeRange> timeRanges,
            double sizeRatio,
            LayoutConfig layoutConfig,
            Integer priority,
            PlayerType autoplayConfig,
            RedirectType closeConfig,
            PlaybackConfig mediaConfig,
            String title,
            List<String> impressionUrls,
            List<String> clickTrackers,
            int sequence,
            ImageRef startConfig,
            ImageRef midConfig,
            ImageRef endConfig,
            String callToAction,
            Object payload,
            String mimeType,
            String language,
            String videoUrl,
            String posterUrl,
            List<ElementIdMapping> elements,
            List<AdBlock> adBlocks,
            List<TrackingRule> eventTrackers,
            double ratio,
            TrackingEntry startTracking,
            TrackingEntry endTracking,
            List<TrackingEntry> trackingList,
            TrackingContainer extras,
            String badge,
            List<ImageRef> overlays) {
        this.adId = adId;
        this.adSource = adSource;
        this.clickUrl = clickUrl;
        this.durationMs = durationMs;
        this.videoConfig = videoConfig;
        this.endCard = endCard;
        this.skipConfig = skipConfig;
        this.skipOffsetMs = skipOffsetMs;
        this.timeRanges = timeRanges;
        this.sizeRatio = sizeRatio;
        this.layoutConfig = layoutConfig;
        this.priority = priority;
        this.autoplayConfig = autoplayConfig;
        this.closeConfig = closeConfig;
        this.mediaConfig = mediaConfig;
        this.title = title;
        this.impressionUrls = impressionUrls;
        this.clickTrackers = clickTrackers;
        this.sequence = sequence;
        this.startConfig = startConfig;
        this.midConfig = midConfig;
        this.endConfig = endConfig;
        this.callToAction = callToAction;
        this.payload = payload;
        this.mimeType = mimeType;
        this.language = language;
        this.videoUrl = videoUrl;
        this.posterUrl = posterUrl;
        this.elements = elements;
        this.adBlocks = adBlocks;
        this.eventTrackers = eventTrackers;
        this.ratio = ratio;
        this.startTracking = startTracking;
        this.endTracking = endTracking;
        this.trackingList = trackingList;
        this.extras = extras;
        this.badge = badge;
        this.overlays = overlays;
    }

    /**
     * Links a string key to an AdBlock id for findAdBlock. Because id is a primitive int, a
     * mapping always yields a non-null id, and an unassigned id reads as 0.
     */
    public static final class ElementIdMapping {
        public String key;
        public int id;
    }

    /**
     * A block located by findAdBlock through its id. The id is boxed, so a block whose id is null
     * never matches there, because Integer.equals(null) returns false.
     */
    public static final class AdBlock {
        public Integer id;
        public CornerPair corners;
        public MediaConfig media;
        public ClickableElement clickable;
        public ElementWithClick element;
        public ElementLayout bounds;
        public ElementDetail detail;
        public ExitEffect exitEffect;
        public EnterEffect enterEffect;
        public AdTemplate tracking;
        /**
         * Carries the sound, mid and post interaction settings for this block, and the background
         * colour string with its default.
         */
        public AdMarkup.ButtonConfigs buttonConfigs;

        public static final class ElementTemplate {
            public Integer id;
            public ImageRef margins;
            public ImageRef padding;
            public ImageRef imageUrl;
            public String title;
            public String subtitle;
            public String label;
            /**
             * Starts as an empty list, so a template built without tags can be iterated without a
             * null check unless the list is replaced by null.
             */
            public List<ImageRef> tags = new ArrayList<>();
        }

        public static final class ElementAnimation {
            public Long durationMs;
            public String easing;
            /**
             * Defaults to NONE, so an animation whose type is never set behaves like parsing code
             * 0.
             */
            public EffectType type = EffectType.NONE;
        }

        /**
         * EnterEffect and ExitEffect have the same two fields but are separate types, so one
         * cannot be assigned where the other is expected.
         */
        public static final class EnterEffect {
            public ThresholdConfig effect;
            public ClickBehavior clickBehavior;
        }

        public static final class ExitEffect {
            public ThresholdConfig effect;
            public ClickBehavior clickBehavior;
        }

        public static final class ElementDetail {
            public ThresholdConfig effect;
            public ClickBehavior clickBehavior;
            public Integer order;
            public String name;
            public ImageRef margins;
            public ImageRef padding;
            public String label;
            public String text;
            public String icon;
            /**
             * Starts empty, like tags in ElementTemplate, so iteration needs no null check unless
             * the list is replaced.
             */
            public List<ImageRef> extras = new ArrayList<>();
        }

        public static final class ElementCopy {
            public String title;
            public String body;
            public String label;
            public String url;
        }

        public static final class MediaConfig {
            public PostMovieEvent movieEvent;
            public PostMovieLayout movieLayout;
            public ElementCopy copy;
            public HtmlContent viewability;
            /**
             * Width and height here are boxed and may be null; the optional minimum and maximum
             * come as DimensionSet objects that also carry x and y.
             */
            public SizeSpec display;
        }

        public static final class ElementLayout {
            public ThresholdConfig effect;
            public ClickBehavior clickBehavior;
            public Integer width;
            public Integer height;
            public String name;
            public String label;
            public Integer minWidth;
            public Integer minHeight;
            public String url;
            /**
             * Starts empty so layouts without items iterate safely as zero elements.
             */
            public List<ImageRef> items = new ArrayList<>();
        }

        public static final class ElementWithClick {
            public ThresholdConfig effect;
            public ClickBehavior clickBehavior;
            public ElementAnimation position;
            public ElementTemplate layout;
        }

        public static final class ClickableElement {
            public ThresholdConfig effect;
            public ClickBehavior clickBehavior;
            public ElementAnimation position;
        }

        public static final class ClickBehavior {
            /**
             * Without parsed input a click does nothing: type stays NONE and the delay stays 0
             * rather than null.
             */
            public ClickType type = ClickType.NONE;
            public Integer delayMs = 0;
        }

        public static final class ThresholdConfig {
            /**
             * Each phase (start, mid, end) pairs a mode with a ratio. Every mode starts as NONE
             * and all three ratios share one default, so a config that sets only modes keeps equal
             * ratios across the phases.
             */
            public ShowButtonMode startMode = ShowButtonMode.NONE;
            public ShowButtonMode midMode = ShowButtonMode.NONE;
            public ShowButtonMode endMode = ShowButtonMode.NONE;
            public Double startRatio = 0.09375;
            public Double midRatio = 0.09375;
            public Double endRatio = 0.09375;
        }

        public enum ShowButtonMode {
            /**
             * Codes run 0 to 3 with no gaps: fromCode(2) returns AFTER_VIEW_THROUGH, and
             * fromCode(4) throws with ENUM_UNKNOWN_SHOW_BUTTON_TYPE.
             */
            NONE(0), ALL_TIME(1), AFTER_VIEW_THROUGH(2), BEFORE_VIEW_THROUGH(3);
            /**
             * Package-private, so code outside this package can go from a code to a constant
             * through fromCode but cannot read the code back.
             */
            final int code;

            ShowButtonMode(int code) {
                this.code = code;
            }

            /**
             * Linear scan over values(), which returns a fresh copy of the constant array on each
             * call. An unmatched code throws ParseException with this enum's error code and the
             * raw value, so fromCode never returns null. The other fromCode methods below follow
             * the same rule.
             */
            public static ShowButtonMode fromCode(int code) throws ParseException {
                for (ShowButtonMode it : values()) {
                    if (it.code == code) return it;
                }
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_SHOW_BUTTON_TYPE, code);
            }
        }

        public enum EffectType {
            /**
             * fromCode(2) returns SCALE, and fromCode(3) throws with ENUM_UNKNOWN_EFFECT_TYPE;
             * ElementAnimation starts with NONE, the same constant code 0 gives.
             */
            NONE(0), FADE_IN(1), SCALE(2);
            final int code;

            EffectType(int code) {
                this.code = code;
            }

            public static EffectType fromCode(int code) throws ParseException {
                for (EffectType it : values()) {
                    if (it.code == code) return it;
                }
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_EFFECT_TYPE, code);
            }
        }

        public enum ClickType {
            /**
             * Codes 0 to 4. This is a separate type from VideoClick even where the names match, so
             * values must be converted by hand between the two.
             */
            NONE(0), PAUSE_RESUME(1), REDIRECT(2), PLAY_IN_FULLSCREEN(3), TOGGLE_SOUND(4);
            final int code;

            ClickType(int code) {
                this.code = code;
            }

            public static ClickType fromCode(int code) throws ParseException {
                for (ClickType it : values()) {
                    if (it.code == code) return it;
                }
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_CLICK_TYPE, code);
            }
        }

        public static final class SizeSpec {
            public Integer width;
            public Integer height;
            public DimensionSet minSize;
            public DimensionSet maxSize;
        }

        public static final class DimensionSet {
            public Integer width;
            public Integer height;
            public Integer x;
            public Integer y;
        }

        public static final class CornerPair {
            /**
             * Both corners start as NONE, and either field may hold any of the five Corner
             * constants.
             */
            public Corner topLeft = Corner.NONE;
            public Corner topRight = Corner.NONE;
        }

        public enum Corner {
            /**
             * Codes 0 to 4: fromCode(3) returns BOTTOM_LEFT, and fromCode(5) throws.
             */
            NONE(0), TOP_LEFT(1), TOP_RIGHT(2), BOTTOM_LEFT(3), BOTTOM_RIGHT(4);
            /**
             * Unlike every other enum in this class, code is public here, so callers in any
             * package can read the wire value back from a Corner.
             */
            public final int code;

            Corner(int code) {
                this.code = code;
            }

            public static Corner fromCode(int code) throws ParseException {
                for (Corner it : values()) {
                    if (it.code == code) return it;
                }
                // Uses ENUM_UNKNOWN_POSITION, a different error code from ElementPosition's, so a
                // failure report shows which of the two enums rejected the value.
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_POSITION, code);
            }
        }

        public enum PostMovieEvent {
            /**
             * fromCode(1) returns REPLAY_WITH_BEACON, fromCode(2) returns REPLAY_WITHOUT_BEACON,
             * and 3 throws.
             */
            NONE(0), REPLAY_WITH_BEACON(1), REPLAY_WITHOUT_BEACON(2);
            final int code;

            PostMovieEvent(int code) {
                this.code = code;
            }

            public static PostMovieEvent fromCode(int code) throws ParseException {
                for (PostMovieEvent it : values()) {
                    if (it.code == code) return it;
                }
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_POST_MOVIE_EVENT_TYPE, code);
            }
        }

        public enum PostMovieLayout {
            /**
             * Codes 0 to 3 with no gaps; fromCode(3) returns LAST_FRAME.
             */
            NONE(0), OS_PROMPT(1), HTML_PROMPT(2), LAST_FRAME(3);
            final int code;

            PostMovieLayout(int code) {
                this.code = code;
            }

            public static PostMovieLayout fromCode(int code) throws ParseException {
                for (PostMovieLayout it : values()) {
                    if (it.code == code) return it;
                }
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_POST_MOVIE_LAYOUT_TYPE, code);
            }
        }
    }

    /**
     * Wraps one EventTracking and is stored in the extras field of the markup; tracking may be
     * null.
     */
    public static final class TrackingContainer {
        public EventTracking tracking;
    }

    /**
     * Groups a vendor string, its list of URL and value pairs, and the TrackingTiming that tells
     * when they apply; urls has no default and may be null.
     */
    public static final class EventTracking {
        public String vendor;
        public List<TrackingUrl> urls;
        public TrackingTiming timing;
    }

    public static final class TrackingUrl {
        public String url;
        public String value;
    }

    /**
     * Namespace for the settings types that ButtonConfigs and the template structures reference;
     * it has no fields of its own.
     */
    public static final class InteractionConfig {
        public static final class SoundConfig {
            public Boolean muted;
            public EnterSoundConfig enterMode;
        }

        public static final class SoundExitConfig {
            public ExitSoundConfig mode;
        }

        public static final class PostConfig {
            public PostType type;
            public InlineSettings compactSettings;
            public FullScreenSettings expandedSettings;
        }

        public static final class MidConfig {
            public MidType type;
            public CompactConfig collapsed;
            public ExpandedConfig expanded;
        }

        /**
         * Has every field of CompactConfig plus margins, position and two AdTemplate fields.
         * enabled starts null while visible starts FALSE, so readers must handle null for enabled.
         */
        public static final class ExpandedConfig {
            public Boolean enabled;
            public Orientation orientation;
            public VideoClick clickType;
            public BlankSpaceClick blankSpaceClick;
            public BoundsConfig sizeConfig;
            public ElementLayoutC layout;
            public ElementLayoutB elementLayout;
            public ElementLayoutA elementLayoutA;
            public SeekBarConfig seekBar;
            public ImageRef margins;
            public AdTemplate elementConfig;
            public ImageRef position;
            public AdTemplate elementStyle;
            public Boolean visible = Boolean.FALSE;
        }

        /**
         * The same shape as the first nine fields of ExpandedConfig, so code that copies between
         * the two must handle the extra expanded fields itself.
         */
        public static final class CompactConfig {
            public Boolean enabled;
            public Orientation orientation;
            public VideoClick clickType;
            public BlankSpaceClick blankSpaceClick;
            public BoundsConfig sizeConfig;
            public ElementLayoutC layout;
            public ElementLayoutB elementLayout;
            public ElementLayoutA elementLayoutA;
            public SeekBarConfig seekBar;
            public Boolean visible = Boolean.FALSE;
        }

        /**
         * ElementLayoutC and ElementLayoutB have identical fields; ElementLayoutA adds a height,
         * so only A fixes both dimensions.
         */
        public static final class ElementLayoutC {
            public ElementPosition position;
            public Margins margins;
            public ElementDisplayType display;
            public ElementContent width;
        }

        public static final class ElementLayoutB {
            public ElementPosition position;
            public Margins margins;
            public ElementDisplayType display;
            public ElementContent width;
        }

        public static final class ElementLayoutA {
            public ElementPosition position;
            public Margins margins;
            public ElementDisplayType display;
            public ElementContent width;
            public ElementContent height;
        }

        /**
         * Both element lists start empty and visible starts FALSE, so an unconfigured seek bar
         * shows no controls unless a reader treats null enabled otherwise.
         */
        public static final class SeekBarConfig {
            public ElementDisplayType layout;
            public String url;
            public Boolean enabled;
            public List<SeekLeftElement> leftElements = new ArrayList<>();
            public List<SeekRightElement> rightElements = new ArrayList<>();
            public Boolean visible = Boolean.FALSE;
        }

        /**
         * One inline button: its type, the content drawn in it, and margins for placement.
         */
        public static final class ButtonSettings {
            public ButtonType type;
            public ElementContent layout;
            public Margins position;
        }

        /**
         * Compared with InlineSettings it adds template and position fields and drops the button
         * list.
         */
        public static final class FullScreenSettings {
            public Boolean enabled;
            public Orientation orientation;
            public VideoClick clickType;
            public BlankSpaceClick blankSpaceClick;
            public BoundsConfig sizeConfig;
            public ImageRef margins;
            public ElementLayoutC layout;
            public ElementLayoutB seekLeft;
            public SeekBarConfig seekRight;
            public ImageRef elementMargins;
            public AdTemplate elementConfig;
            public ImageRef position;
            public AdTemplate elementStyle;
            public Boolean visible = Boolean.FALSE;
        }

        /**
         * The only settings type with a ButtonSettings list, which starts empty.
         */
        public static final class InlineSettings {
            public Boolean enabled;
            public Orientation orientation;
            public VideoClick clickType;
            public BlankSpaceClick blankSpaceClick;
            public BoundsConfig sizeConfig;
            public ImageRef margins;
            public ElementLayoutC layout;
            public ElementLayoutB seekLeft;
            public SeekBarConfig seekRight;
            public Boolean visible = Boolean.FALSE;
            public List<ButtonSettings> elements = new ArrayList<>();
        }

        /**
         * enabled, width and height are boxed, so each can be null independently.
         */
        public static final class BoundsConfig {
            public Boolean enabled;
            public Integer width;
            public Integer height;
        }

        public static final class ElementContent {
            public ElementObjectType type;
            public TextStyle style;
            public ImageRef url;
        }

        public static final class TextStyle {
            public String font;
            public String size;
            public String color;
        }

        /**
         * Boxed Double sides, so a missing side is null and must not be unboxed without a check.
         */
        public static final class Margins {
            public Double top;
            public Double right;
            public Double bottom;
            public Double left;
        }

        public enum MidType {
            /**
             * Codes start at 1 and there is no NONE, so fromCode(0) throws with
             * ENUM_UNKNOWN_MID_TYPE.
             */
            BUTTON_PLACEMENT_CONFIG(1), CUSTOM_LAYOUT_CONFIG(2);
            final int code;

            MidType(int code) {
                this.code = code;
            }

            public static MidType fromCode(int code) throws ParseException {
                for (MidType value : values()) {
                    if (value.code == code) return value;
                }
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_MID_TYPE, code);
            }
        }

        /**
         * Codes 0 to 3 with no gaps; fromCode(0) returns FIX_TO_CURRENT_ORIENTATION.
         */
        public enum Orientation {
            FIX_TO_CURRENT_ORIENTATION(0),
            FIX_TO_LANDSCAPE(1),
            FIX_TO_PORTRAIT(2),
            FOLLOW_TO_DEVICE_ORIENTATION(3);
            final int code;

            Orientation(int code) {
                this.code = code;
            }

            public static Orientation fromCode(int code) throws ParseException {
                for (Orientation type : values()) {
                    if (type.code == code) return type;
                }
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_ORIENTATION_TYPE, code);
            }
        }

        public enum VideoClick {
            /**
             * Same names and codes as BlankSpaceClick but a distinct type with its own error code,
             * so a tap on the video and a tap on blank space are parsed and reported separately.
             */
            NONE(0), PAUSE_RESUME(1), REDIRECT(2), DISPLAY_ELEMENTS(3);
            final int code;

            VideoClick(int code) {
                this.code = code;
            }

            public static VideoClick fromCode(int code) throws ParseException {
                for (VideoClick type : values()) {
                    if (type.code == code) return type;
                }
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_VIDEO_CLICK_TYPE, code);
            }
        }

        public enum BlankSpaceClick {
            NONE(0), PAUSE_RESUME(1), REDIRECT(2), DISPLAY_ELEMENTS(3);
            final int code;

            BlankSpaceClick(int code) {
                this.code = code;
            }

            public static BlankSpaceClick fromCode(int code) throws ParseException {
                for (BlankSpaceClick type : values()) {
                    if (type.code == code) return type;
                }
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_BLANK_SPACE_CLICK_TYPE, code);
            }
        }

        public enum ElementPosition {
            /**
             * Ten contiguous codes from 0 to 9; fromCode(7) returns MIDDLE_CENTER and fromCode(10)
             * throws.
             */
            NONE(0),
            TOP_LEFT(1),
            TOP_RIGHT(2),
            BOTTOM_LEFT(3),
            BOTTOM_RIGHT(4),
            TOP_CENTER(5),
            MIDDLE_LEFT(6),
            MIDDLE_CENTER(7),
            MIDDLE_RIGHT(8),
            BOTTOM_CENTER(9);
            final int code;

            ElementPosition(int code) {
                this.code = code;
            }

            public static ElementPosition fromCode(int code) throws ParseException {
                for (ElementPosition type : values()) {
                    if (type.code == code) return type;
                }
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_ELEMENT_POSITION, code);
            }
        }

        public enum ElementObjectType {
            /**
             * Codes start at 1: fromCode(2) returns IMAGE, and 0 throws with
             * ENUM_UNKNOWN_ELEMENT_OBJECT_TYPE.
             */
            TEXT(1), IMAGE(2);
            final int code;

            ElementObjectType(int code) {
                this.code = code;
            }

            public static ElementObjectType fromCode(int code) throws ParseException {
                for (ElementObjectType type : values()) {
                    if (type.code == code) return type;
                }
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_ELEMENT_OBJECT_TYPE, code);
            }
        }

        public enum ElementDisplayType {
            /**
             * Codes 1 and 2 only, so 0 is rejected here even though many enums in this class
             * accept it.
             */
            ALWAYS(1), ON_TAP(2);
            final int code;

            ElementDisplayType(int code) {
                this.code = code;
            }

            public static ElementDisplayType fromCode(int code) throws ParseException {
                for (ElementDisplayType type : values()) {
                    if (type.code == code) return type;
                }
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_ELEMENT_DISPLAY_TYPE, code);
            }
        }

        public enum SeekRightElement {
            /**
             * SeekRightElement and SeekLeftElement share codes and names but report different
             * error codes on failure.
             */
            PAUSE_RESUME(1), TOGGLE_SOUND(2);
            final int code;

            SeekRightElement(int code) {
                this.code = code;
            }

            public static SeekRightElement fromCode(int code) throws ParseException {
                for (SeekRightElement type : values()) {
                    if (type.code == code) return type;
                }
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_SEEK_BAR_RIGHT_ELEMENT_TYPE, code);
            }
        }

        public enum SeekLeftElement {
            PAUSE_RESUME(1), TOGGLE_SOUND(2);
            final int code;

            SeekLeftElement(int code) {
                this.code = code;
            }

            public static SeekLeftElement fromCode(int code) throws ParseException {
                for (SeekLeftElement type : values()) {
                    if (type.code == code) return type;
                }
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_SEEK_BAR_LEFT_ELEMENT_TYPE, code);
            }
        }

        public enum ExitSoundConfig {
            /**
             * Code 3 exists only here: ExitSoundConfig.fromCode(3) returns
             * CONTINUE_PREVIOUS_PLAYING_IN_NON_FULL_SCREEN, while EnterSoundConfig.fromCode(3)
             * throws.
             */
            CONTINUE_BEFORE_EXIT_FULL_SCREEN(0),
            ENABLE(1),
            DISABLE(2),
            CONTINUE_PREVIOUS_PLAYING_IN_NON_FULL_SCREEN(3);
            final int code;

            ExitSoundConfig(int code) {
                this.code = code;
            }

            public static ExitSoundConfig fromCode(int code) throws ParseException {
                for (ExitSoundConfig type : values()) {
                    if (type.code == code) return type;
                }
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_EXIT_SOUND_CONFIG, code);
            }
        }

        public enum EnterSoundConfig {
            /**
             * Codes 0 to 2; fromCode(1) returns ENABLE.
             */
            CONTINUE_BEFORE_ENTER_FULL_SCREEN(0), ENABLE(1), DISABLE(2);
            final int code;

            EnterSoundConfig(int code) {
                this.code = code;
            }

            public static EnterSoundConfig fromCode(int code) throws ParseException {
                for (EnterSoundConfig type : values()) {
                    if (type.code == code) return type;
                }
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_ENTER_SOUND_CONFIG, code);
            }
        }

        public enum PostType {
            /**
             * Code 4 is skipped, so fromCode(4) throws with ENUM_UNKNOWN_POST_TYPE while
             * fromCode(5) returns CUSTOM_LAYOUT.
             */
            CALL_TO_ACTION(1),
            EXIT_FULL_SCREEN(2),
            REPLAY(3),
            CUSTOM_LAYOUT(5);
            final int code;

            PostType(int code) {
                this.code = code;
            }

            public static PostType fromCode(int code) throws ParseException {
                for (PostType type : values()) {
                    if (type.code == code) return type;
                }
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_POST_TYPE, code);
            }
        }

        public enum ButtonType {
            /**
             * Codes 1 to 3; a miss reports ENUM_UNKNOWN_CTA_BUTTON_TYPE.
             */
            EXIT_FULL_SCREEN(1), REDIRECT(2), REPLAY(3);
            final int code;

            ButtonType(int code) {
                this.code = code;
            }

            public static ButtonType fromCode(int code) throws ParseException {
                for (ButtonType type : values()) {
                    if (type.code == code) return type;
                }
                throw new ParseException(
                        ErrorCode.ENUM_UNKNOWN_CTA_BUTTON_TYPE, code);
            }
        }
    }

    /**
     * backgroundColor is the only field here with a non-null default; the four settings fields
     * start null.
     */
    public static final class ButtonConfigs {
        public InteractionConfig.SoundConfig soundConfig;
        public InteractionConfig.SoundExitConfig soundExitConfig;
        public InteractionConfig.MidConfig midConfig;
        public InteractionConfig.PostConfig postConfig;
        public String backgroundColor = "FF000000";
    }

    // Looks up the block whose id is mapped to the given key; the last matching mapping wins.
    public static AdBlock findAdBlock(AdMarkup markup, String key) {
        // Null markup or null key returns null rather than throwing.
        if (markup == null || key == null) return null;

        // Kept boxed so that null means no mapping matched; each mapping's int id is autoboxed on
        // assignment.
        Integer targetId = null;
        // The loop does not stop at the first match. For elements [("hero",3), ("hero",5)] it ends
        // with targetId 5.
        for (ElementIdMapping mapping : markup.elements) {
            if (key.equals(mapping.key)) {
                targetId = mapping.id;
            }
        }

        if (targetId == null) return null;

        // The first block with an equal id is returned even if later blocks share it. With
        // targetId 5 and block ids [5, 3], the block at index 0 is returned.
        for (AdBlock block : markup.adBlocks) {
            if (targetId.equals(block.id)) {
                return block;
            }
        }
        return null;
    }

    /**
     * Returns the first entry in list order whose point equals the argument. The argument must be
     * non-null because equals is called on it, and by the equals contract an entry whose point is
     * null never matches.
     */
    public final TrackingEntry findTrackingFor(TrackingPoint point) {
        if (trackingList == null) return null;
        for (TrackingEntry it : trackingList) {
            if (point.equals(it.point)) return it;
        }
        return null;
    }

    /**
     * Builds a new mutable HashSet each call from the non-null points of both lists, so duplicates
     * collapse under TrackingPoint's equals and hashCode and order is not kept. When both lists
     * are null the result is an empty set.
     */
    public final Set<TrackingPoint> getVendors() {
        Set<TrackingPoint> result = new HashSet<>();
        if (trackingList != null) {
            for (TrackingEntry it : trackingList) {
                if (it.point != null) {
                    result.add(it.point);
                }
            }
        }
        if (eventTrackers != null) {
            for (TrackingRule it : eventTrackers) {
                if (it.point != null) {
                    result.add(it.point);
                }
            }
        }
        return result;
    }

    /**
     * A null eventTrackers gives Collections.emptyList(), which is immutable, so callers adding to
     * it get UnsupportedOperationException. Otherwise a new ArrayList keeps the matching rules in
     * list order. The point must be non-null because equals is called on it.
     */
    public final List<TrackingRule> getEventTrackersFor(TrackingPoint point) {
        if (eventTrackers == null) return Collections.emptyList();
        List<TrackingRule> result = new ArrayList<>();
        for (TrackingRule it : eventTrackers) {
            if (point.equals(it.point)) {
                result.add(it);
            }
        }
        return result;
    }

    /**
     * Both bounds are primitive longs, so an unset bound reads as 0 rather than null.
     */
    public static final class TimeRange {
        public long start;
        public long end;
    }

    /**
     * Its constants carry codes 0, 1 and 2, and the code field can be read only within this
     * package.
     */
    public enum ViewabilityMode {
        UNSPECIFIED(0), ENABLED(1), DISABLED(2);
        final int code;

        ViewabilityMode(int code) {
            this.code = code;
        }
    }

    /**
     * Constant names are mixed case, so name() returns "OnLoad" and "Impression", and valueOf
     * needs that exact spelling; fromCode(1) returns Impression and fromCode(2) throws.
     */
    public enum TrackingTiming {
        OnLoad(0), Impression(1);
        final int code;

        TrackingTiming(int code) {
            this.code = code;
        }

        public static TrackingTiming fromCode(int code) throws ParseException {
            for (TrackingTiming type : values()) {
                if (type.code == code) return type;
            }
            throw new ParseException(
                    ErrorCode.ENUM_UNKNOWN_MOAT_TRACKING_START_TIMING, code);
        }
    }
}
