/*
 * Ad lifecycle states; the sizing code only gives an ad a non-zero size in LOADED.
 */
package com.ad.media;

public enum AdState {
    NOT_LOADED,
    LOADING,
    LOADED,
    CLOSED,
    ERROR
}
