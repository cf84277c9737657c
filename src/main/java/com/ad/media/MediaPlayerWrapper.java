/*
 * Adapts the platform MediaPlayer to the VideoPlayer interface. setDisplay opens the file by path,
 * attaches the surface and prepares asynchronously. The prepared callback reaches the
 * PlayListener, and playback errors reach the ErrorFilter wrapped as MediaPlayerException.
 * Exceptions thrown by listeners are logged rather than passed back into the player's callbacks.
 * setErrorFilter must be called before setDisplay, because setDisplay reports its own failures to
 * the stored filter.
 */
package com.ad.media;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.view.Surface;

import com.ads.playback.ErrorCode;
import com.ads.playback.PartialFile;
import com.ad.media.playback.error.ParseException;

import java.io.File;
import java.io.IOException;

@TargetApi(14)
class MediaPlayerWrapper implements VideoPlayer {
    private static final String TAG = "com.a.a.bd";
    private ErrorFilter errorListener;
    private final MediaPlayer player = new MediaPlayer();

    MediaPlayerWrapper() {
        this.player.setOnInfoListener(new OnInfoListener() {
            // Returning false leaves info events unhandled.
            public final boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
    }

    public final void play() {
        this.player.start();
    }

    /**
     * seekTo only starts the seek, so the runnable runs at once on the calling thread, before the
     * seek has completed.
     */
    public final void runAt(int positionMs, Runnable runnable) {
        this.player.seekTo(positionMs);
        runnable.run();
    }

    public final void setCompleteListener(final CompleteListener listener) {
        this.player.setOnCompletionListener(new OnCompletionListener() {
            public final void onCompletion(MediaPlayer mp) {
                try {
                    // If the listener throws, the throwable is logged and does not reach
                    // MediaPlayer.
                    listener.onComplete();
                } catch (Throwable th) {
                    Logger.logError(th);
                }
            }
        });
    }

    public final void setErrorFilter(final ErrorFilter listener) {
        this.errorListener = listener;
        this.player.setOnErrorListener(new OnErrorListener() {
            public final boolean onError(MediaPlayer mp, int what, int extra) {
                try {
                    // The filter's return value goes back to MediaPlayer, and on the platform a
                    // false result from onError also triggers the completion listener. If the
                    // filter throws, the error is logged and false is returned.
                    return listener.filter(MediaPlayerWrapper.this, new MediaPlayerException(ErrorCode.FULL_CACHE_MOVIE_PLAYER_MEDIA_PLAYER_EXCEPTION, what, extra));
                } catch (Throwable th) {
                    Logger.logError(th);
                    return false;
                }
            }
        });
    }

    public final void setStateListener(StateListener listener) {
    }

    public final void setPlayListener(final PlayListener listener) {
        this.player.setOnPreparedListener(new OnPreparedListener() {
            public final void onPrepared(MediaPlayer mp) {
                try {
                    listener.onPrepared(MediaPlayerWrapper.this);
                } catch (Throwable th) {
                    Logger.logError(th);
                }
            }
        });
    }

    public final void setPlayerTag(PlayerTag listener) {
        this.player.setOnSeekCompleteListener(new OnSeekCompleteListener() {
            public final void onSeekComplete(MediaPlayer mp) {
            }
        });
    }

    public final void setSoundOn(boolean soundOn) {
        // Sound on sets full volume on both channels, and sound off sets zero.
        float volume = soundOn ? 1.0f : 0.0f;
        this.player.setVolume(volume, volume);
    }

    public final void stop() {
        // This pauses rather than stops, so a later play resumes from the current position.
        this.player.pause();
    }

    public final void release() {
        // The surface is detached and the player reset before release. After release, this wrapper
        // cannot be used again.
        this.player.setSurface(null);
        this.player.reset();
        this.player.release();
    }

    public final boolean isPlaying() {
        return this.player.isPlaying();
    }

    public final int getDuration() {
        return this.player.getDuration();
    }

    public final int getCurrentPosition() {
        return this.player.getCurrentPosition();
    }

    public final void setDisplay(PartialFile source, Surface surface) throws ParseException {
        boolean sourceFileReadable;
        ErrorFilter errorFilter;
        ParseException parseException;
        try {
            String sourceUrl = source.getSourceUrl();
            if (sourceUrl != null) {
                // setReadable(true, false) grants read access to all users. A null path or a
                // failed call skips playback and reports PREPARE_FAILED to the filter.
                sourceFileReadable = new File(sourceUrl).setReadable(true, false);
            } else {
                sourceFileReadable = false;
            }
            if (sourceFileReadable) {
                // prepareAsync returns at once, and the listener set by setPlayListener is called
                // when preparation ends.
                this.player.setDataSource(source.getSourceUrl());
                this.player.setSurface(surface);
                this.player.prepareAsync();
                return;
            }
            this.errorListener.filter(this, new ParseException(ErrorCode.FULL_CACHE_MOVIE_PLAYER_ERROR_PREPARE_FAILED, "LocalCacheFile.setReadable failed", null));
            return;
        } catch (IOException e) {
            // Each caught exception maps to its own error code and goes to the filter after the
            // try. Nothing is rethrown.
            errorFilter = this.errorListener;
            parseException = new ParseException(ErrorCode.FULL_CACHE_MOVIE_PLAYER_SURFACE_CREATE_DATA_EXCEPTION, "Cannot open data source", e);
        } catch (IllegalStateException e) {
            errorFilter = this.errorListener;
            parseException = new ParseException(ErrorCode.FULL_CACHE_MOVIE_PLAYER_SURFACE_CREATE_STATE_EXCEPTION, "MediaPlayer throws IllegalStateException maybe short of GPU resources.", e);
        }
        errorFilter.filter(this, parseException);
    }
}
