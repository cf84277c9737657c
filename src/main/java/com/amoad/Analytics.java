package com.amoad;

/**
 * Measurement data of an ad request; the request holders only carry it.
 */
final class Analytics {
}
