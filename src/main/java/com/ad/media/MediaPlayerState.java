/*
 * Mutable holder grouping a media codec, audio track, buffer count and released flag.
 */
package com.ad.media;

import android.media.AudioTrack;
import android.media.MediaCodec;

final class MediaPlayerState {
    boolean released;
    MediaCodec codec;
    AudioTrack audioTrack;
    int bufferCount = 0;
}
