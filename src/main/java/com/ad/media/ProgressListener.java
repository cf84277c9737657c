/*
 * Receives a progress value passed as endTimeUs.
 */
package com.ad.media;

interface ProgressListener {

    void onProgress(long endTimeUs);
}
