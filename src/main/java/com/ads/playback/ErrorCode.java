/*
 * Defines a fixed table of numeric error codes, each paired with a coarser ErrorCategory from the
 * listener API and a fatal flag, all set once per constant through the constructor. Codes 1 to 32
 * run contiguously, and later entries sit in blocks by hundreds, up to 841. Code elsewhere, such
 * as PartialFile, passes a constant to an ErrorCallback, and getCategory maps any constant to its
 * broader category.
 */
package com.ads.playback;

import com.ad.media.FiveAdListener.ErrorCategory;

/**
 * A constant's numeric code is not its ordinal. Ordinals count 0, 1, 2 in declaration order, while
 * codes start at 1 and jump at block boundaries. So ASSERTION_ERROR has ordinal 0 and code 1, and
 * BITMAP_FACTORY_DECODE_FAIL_INVALID_IMAGE has ordinal 32 but code 100. Reordering or inserting
 * constants changes ordinals but leaves codes alone.
 */
public enum ErrorCode {
    /**
     * Many entries share INTERNAL_ERROR, so the category alone cannot tell them apart; the numeric
     * code can.
     */
    ASSERTION_ERROR(1, ErrorCategory.INTERNAL_ERROR, false),
    BAD_APP_ID(2, ErrorCategory.BAD_APP_ID, false),
    BAD_SLOT_ID(3, ErrorCategory.BAD_SLOT_ID, false),
    CONTENT_UNAVAILABLE(4, ErrorCategory.CONTENT_UNAVAILABLE, false),
    EMPTY(5,ErrorCategory.INTERNAL_ERROR,false),
    EMPTY_MEDIA_CONFIG(6, ErrorCategory.NO_CACHED_AD, false),
    HTML_CONTENT_ERROR(7, ErrorCategory.INTERNAL_ERROR, false),
    INITIALIZATION_ERROR_GENERAL(8, ErrorCategory.INTERNAL_ERROR, false),
    INITIALIZATION_ERROR_PLAY_SERVICE_VERSION(9, ErrorCategory.INTERNAL_ERROR, false),
    INITIALIZATION_ERROR_WEBVIEW(10, ErrorCategory.INTERNAL_ERROR, false),
    INVALID_STATE(11, ErrorCategory.INVALID_STATE, false),
    /**
     * Deprecated constants stay declared, so their numbers (12 here, and 29 to 32 below) remain
     * taken. A new entry needs a number outside every existing one to keep codes distinct.
     */
    @Deprecated MOVIE_PLAYER_ERROR(12, ErrorCategory.INTERNAL_ERROR, true),
    /**
     * The category does not always follow the name: this player error maps to NETWORK_ERROR, while
     * NETWORK_CLIENT_ERROR below maps to INTERNAL_ERROR with fatal set.
     */
    MOVIE_PLAYER_ERROR_CONTENT_PLAYER(13, ErrorCategory.NETWORK_ERROR, false),
    NETWORK_CLIENT_ERROR(14, ErrorCategory.INTERNAL_ERROR, true),
    NETWORK_CONNECTION_ERROR(15, ErrorCategory.NETWORK_ERROR, false),
    NETWORK_RESPONSE_ERROR(16, ErrorCategory.INTERNAL_ERROR, false),
    NETWORK_SERVER_ERROR(17, ErrorCategory.INTERNAL_ERROR, false),
    NO_CACHED_AD(18, ErrorCategory.NO_CACHED_AD, false),
    NO_FILL(19, ErrorCategory.NO_FILL, false),
    STORAGE_BROKEN_FILE_ERROR(20, ErrorCategory.INTERNAL_ERROR, true),
    STORAGE_ERROR(21, ErrorCategory.STORAGE_ERROR, true),
    SUPPRESSED(22, ErrorCategory.SUPPRESSED, false),
    UNSUPPORTED_OS_VERSION(23, ErrorCategory.UNSUPPORTED_OS_VERSION, false),
    WEBVIEW_INVALID_REQUEST(24, ErrorCategory.INTERNAL_ERROR, false),
    WEBVIEW_INVALID_RESPONSE(25, ErrorCategory.INTERNAL_ERROR, false),
    MOVIE_FILE_PARSE_ERROR(26, ErrorCategory.INTERNAL_ERROR, true),
    NETWORK_INTERRUPTED_ERROR(27, ErrorCategory.NETWORK_ERROR, false),
    STORAGE_FILE_NOT_FOUND_ERROR(28, ErrorCategory.STORAGE_ERROR, true),
    @Deprecated NO_SELECTABLE_CACHED_AD(29, ErrorCategory.NO_CACHED_AD, false),
    @Deprecated SELECTED_CACHED_AD_NOT_FOUND(30, ErrorCategory.NO_CACHED_AD, false),
    @Deprecated NO_CACHED_AD_IN_AD_CHECK_TIME(31, ErrorCategory.NO_CACHED_AD, false),
    @Deprecated EMPTY_MEDIA_CONFIG_IN_AD_CHECK_TIME(32, ErrorCategory.NO_CACHED_AD, false),
    /**
     * From here codes are grouped by hundreds instead of running on from 32, so 33 to 99 are
     * unassigned.
     */
    BITMAP_FACTORY_DECODE_FAIL_INVALID_IMAGE(100, ErrorCategory.INTERNAL_ERROR, true),
    BITMAP_FACTORY_DECODE_FAIL_OUT_OF_MEMORY_ERROR(101, ErrorCategory.PLAYER_ERROR, false),
    RESIZABLE_AD_IMAGE_VIEW_NO_MAIN_IMAGE(200, ErrorCategory.INTERNAL_ERROR, true),
    RESIZABLE_AD_IMAGE_VIEW_MAIN_IMAGE_CANNOT_READY(201, ErrorCategory.INTERNAL_ERROR, false),
    AD_CHECK_ERROR_MEDIA_CONFIG_NOT_FOUND(300, ErrorCategory.NO_CACHED_AD, false),
    /**
     * Ad-check failures split across categories: a missing slot config reports BAD_SLOT_ID, a
     * missing media config or ad reports NO_CACHED_AD, and load failures report INTERNAL_ERROR
     * with fatal set.
     */
    AD_CHECK_ERROR_SLOT_CONFIG_NOT_FOUND(301, ErrorCategory.BAD_SLOT_ID, false),
    AD_CHECK_ERROR_SELECTED_CACHED_AD_NOT_FOUND(302, ErrorCategory.NO_CACHED_AD, false),
    AD_CHECK_ERROR_AD_CHECK_SERVER_RESPONDS_NOT_TO_SHOW_AD(303, ErrorCategory.NO_CACHED_AD, false),
    AD_CHECK_ERROR_SELECTED_CACHED_AD_CANNOT_BE_LOADED(304, ErrorCategory.INTERNAL_ERROR, true),
    AD_CHECK_ERROR_SELECTED_FRESH_AD_CANNOT_BE_LOADED(305, ErrorCategory.INTERNAL_ERROR, true),
    FULL_CACHE_MOVIE_PLAYER_SURFACE_CREATE_DATA_EXCEPTION(400, ErrorCategory.INTERNAL_ERROR, false),
    FULL_CACHE_MOVIE_PLAYER_SURFACE_CREATE_STATE_EXCEPTION(401, ErrorCategory.PLAYER_ERROR, false),
    FULL_CACHE_MOVIE_PLAYER_MEDIA_PLAYER_EXCEPTION(402, ErrorCategory.PLAYER_ERROR, false),
    FULL_CACHE_MOVIE_PLAYER_ERROR_PREPARE_FAILED(403, ErrorCategory.PLAYER_ERROR, false),
    AUDIO_PLAYER_ERROR_MEDIA_CODEC_CREATE_FAILED(500, ErrorCategory.INTERNAL_ERROR, false),
    AUDIO_PLAYER_ERROR_MEDIA_CODEC_CONFIGURE_FAILED(501, ErrorCategory.INTERNAL_ERROR, false),
    VIDEO_PLAYER_ERROR_MEDIA_CODEC_CREATE_FAILED(600, ErrorCategory.INTERNAL_ERROR, false),
    VIDEO_PLAYER_ERROR_MEDIA_CODEC_CONFIGURE_FAILED(601, ErrorCategory.INTERNAL_ERROR, false),
    PARTIAL_CACHE_MOVIE_PLAYER_ERROR_UNCAUGHT_EXCEPTION(700, ErrorCategory.INTERNAL_ERROR, false),
    PARTIAL_CACHE_MOVIE_PLAYER_ERROR_DATA_EXTRACTOR_ERROR(701, ErrorCategory.INTERNAL_ERROR, false),
    PARTIAL_CACHE_MOVIE_PLAYER_ERROR_PREPARE_FAILED(702, ErrorCategory.INTERNAL_ERROR, false),
    PARTIAL_CACHE_MOVIE_PLAYER_ERROR_RELEASE_FAILED(703, ErrorCategory.INTERNAL_ERROR, false),
    PARTIAL_CACHE_MOVIE_PLAYER_ERROR_VIDEO_PREFILL_FAILED(704, ErrorCategory.INTERNAL_ERROR, false),
    /**
     * This block runs contiguously from 800 to 841, and every entry in it is INTERNAL_ERROR with
     * fatal true. The next free number in the block is 842.
     */
    ENUM_UNKNOWN_SOUND_ENABLED(800, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_SDK_REDIRECT_TYPE(801, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_SHOW_BUTTON_TYPE(802, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_EFFECT_TYPE(803, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_POSITION(804, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_CLICK_TYPE(805, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_POST_MOVIE_EVENT_TYPE(806, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_POST_MOVIE_LAYOUT_TYPE(807, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_EXIT_SOUND_CONFIG(808, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_ENTER_SOUND_CONFIG(809, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_ORIENTATION_TYPE(810, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_VIDEO_CLICK_TYPE(811, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_MID_TYPE(812, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_BLANK_SPACE_CLICK_TYPE(813, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_ELEMENT_POSITION(814, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_ELEMENT_DISPLAY_TYPE(815, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_ELEMENT_OBJECT_TYPE(816, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_SEEK_BAR_LEFT_ELEMENT_TYPE(817, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_SEEK_BAR_RIGHT_ELEMENT_TYPE(818, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_POST_TYPE(819, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_EXTRA_TRACKING_EVENT_TYPE(820, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_MOAT_TRACKING_START_TIMING(821, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_CTA_BUTTON_TYPE(822, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_PAYMENT_BEACON_TYPE(823, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_MEASUREMENT_STRATEGY(824, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_CREATIVE_TYPE(825, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_MOVIE_PLAYER_TYPE(826, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_CUSTOM_LAYOUT_CLICK_TYPE(827, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_CUSTOM_LAYOUT_OBJECT_TYPE(828, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_CUSTOM_LAYOUT_SOUND_CONDITION(829, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_CUSTOM_LAYOUT_PLAYBACK_CONDITION(830, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_TEXT_GRAVITY(831, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_TIME_RANGE_TYPE(832, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_SCREEN_MODE(833, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_AD_CHECK_RESPONSE_TYPE(834, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_BEACON_TYPE(835, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_WEB_VIEW_SDK_MESSAGE_TYPE(836, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_WEB_VIEW_SDK_SPECIFIED_MESSAGE_TYPE(837, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_TIME_BEACON_TYPE(838, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_EVENT_CLOCK_TYPE(839, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_LIFETIME_TYPE(840, ErrorCategory.INTERNAL_ERROR, true),
    ENUM_UNKNOWN_MOVIE_SIZE_TYPE(841, ErrorCategory.INTERNAL_ERROR, true),
    /**
     * The lone semicolon ends the constant list so that the fields, constructor and method can
     * follow.
     */
    ;

    /**
     * Private, so getCategory is the only shown way to read a constant's category from outside the
     * enum.
     */
    private final ErrorCategory category;
    /**
     * Numeric identifier given to the constructor; it is public and final, so callers read it
     * directly.
     */
    public final int code;
    /**
     * Set from the third constructor argument and exposed as a public final field.
     */
    public final boolean fatal;

    /**
     * Enum constructors are implicitly private, so these three values are fixed for each constant
     * when the class initializes.
     */
    ErrorCode(int code, ErrorCategory category, boolean fatal) {
        this.code = code;
        this.category = category;
        this.fatal = fatal;
    }

    /**
     * This is static and takes the constant as an argument, so a null argument throws
     * NullPointerException. For example, getCategory(STORAGE_FILE_NOT_FOUND_ERROR) returns
     * STORAGE_ERROR.
     */
    public static ErrorCategory getCategory(ErrorCode code) {
        return code.category;
    }
}
