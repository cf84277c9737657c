/*
 * Receives a position and a duration as two ints.
 */
package com.ad.media;

interface SizeListener {

    void onUpdate(int positionMs, int durationMs);
}
