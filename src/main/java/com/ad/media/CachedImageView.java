/*
 * Shows a static ad image taken from a cached PartialFile in place of a video. startWithCallback
 * looks the file up in capStore by the ad's startConfig and waits for the whole file through a
 * range listener, unless it is already complete. It then decodes the file into a Bitmap and, on
 * the main handler, attaches a new ImageView and registers itself with listener. Every failure
 * goes to reporter.onError. The playback queries return false, 0 or null, and the playback
 * controls do nothing.
 */
package com.ad.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ads.playback.ErrorCode;
import com.ads.playback.PartialCallback;
import com.ads.playback.PartialFile;
import com.ads.playback.RangeErrorCallback;
import com.ad.media.playback.callback.CompletionCallback;
import com.ad.media.playback.download.RangeRequest;

class CachedImageView extends CreativeView {
    private long lastUpdate;
    private static final String TAG = "com.a.a.bz";
    private ImageView imageView;
    private final Context context;
    private final ActiveAd creative;
    private final FrequencyCapStore capStore;
    private final ResultCallback3 reporter;

    CachedImageView(Context context, ActiveAd creative, FrequencyCapStore capStore, ResultCallback3 reporter, CallbackNotifier dispatcher) {
        super(context, creative.ad.layoutConfig, null, dispatcher);
        this.context = context;
        this.creative = creative;
        this.capStore = capStore;
        this.reporter = reporter;
        this.lastUpdate = 0;
    }

    @Override
    final void startWithCallback(Runnable stateCallback) {
        // get image
        final PartialFile cacheFile = capStore.getCap(creative.ad.startConfig);
        // Without a cached file nothing is shown: the missing-image error is reported and no
        // listener is added.
        if (cacheFile == null) {
            Logger.logWarning(
                    String.format("ResizableAdImageView LocalCacheFile not available, URL: %s.", creative.ad.startConfig));
            reportError(ErrorCode.RESIZABLE_AD_IMAGE_VIEW_NO_MAIN_IMAGE);
            return;
        }
        // full file callback
        CompletionCallback callback = new CompletionCallback() {
            // Runs when the file cannot finish loading; the warning records how many bytes had
            // been loaded by then.
            @Override
            public final void onFailure() {
                Logger.logWarning(String.format("ResizableAdImageView LocalCacheFile can not complete, URL %s, size: %d",
                        cacheFile.key, cacheFile.getBytesLoaded()));
                reportError(ErrorCode.RESIZABLE_AD_IMAGE_VIEW_MAIN_IMAGE_CANNOT_READY);
            }

            @Override
            public final void onComplete() {
                // read bytes
                Result<Bitmap> result = BitmapLoader.load(cacheFile);
                // A decode failure forwards BitmapLoader's own error code, and no view is created.
                if (!result.isSuccess) {
                    reportError(result.errorType);
                    return;
                }
                // create view
                imageView = new ImageView(context);
                imageView.setImageBitmap(result.value);
                // attach on the UI thread
                mainHandler.post(new SafeTask() {
                    @Override
                    final void execute() {
                        attachView(imageView);
                        listener.addListener(CachedImageView.this);
                    }
                });
            }
        };
        // partial callbacks
        PartialCallback partialCallback = new PartialCallback(cacheFile, callback);
        RangeErrorCallback rangeErrorCallback = new RangeErrorCallback(cacheFile, callback);
        // The complete check and the listener registration happen under cacheFile.lock as one
        // step. A file that is already complete runs onComplete at once on the calling thread
        // while the lock is held, so decoding happens there too. The range 0 to Integer.MAX_VALUE
        // asks for the whole file.
        synchronized (cacheFile.lock) {
            if (cacheFile.complete) {
                callback.onComplete();
            } else {
                cacheFile.listeners.add(new RangeRequest(0, Integer.MAX_VALUE, partialCallback, rangeErrorCallback));
            }
        }
    }

    /**
     * An image has no playback, so this query and the state queries after it return false or 0.
     */
    @Override
    final boolean isPlaying() {
        return false;
    }

    @Override
    final boolean isSoundOn() {
        return false;
    }

    @Override
    final boolean isPaused() {
        return false;
    }

    @Override
    final boolean isCompleted() {
        return false;
    }

    @Override
    final int getCachedPosition() {
        return 0;
    }

    @Override
    final int getPlaybackPosition() {
        return 0;
    }

    @Override
    final int getDuration() {
        return 0;
    }

    @Override
    final void checkViewability() {
        // The visible ratio is read under the view's lock, and the reporter calls run after the
        // lock is released; each check reports the current wall-clock time together with that
        // ratio.
        double visibleRatio;
        synchronized (lock) {
            visibleRatio = getVisibleRatio();
        }
        reporter.onUpdate();
        long currentTime = System.currentTimeMillis();
        reporter.onProgress(currentTime, visibleRatio);
    }

    @Override
    final void seekTo(int position) {

    }

    @Override
    final void setSoundOn(boolean value) {

    }

    @Override
    final void setEndListener(ResultCallback2 callback) {

    }

    @Override
    final void setPaused(boolean value) {

    }

    @Override
    final void restart() {

    }

    @Override
    final void onFrameReady() {

    }

    @Override
    final VideoPlayer getPlayer() {
        return null;
    }

    /**
     * All failures of this view pass through here to reporter.onError.
     */
    final void reportError(ErrorCode errorCode) {
        reporter.onError(errorCode);
    }

    @Override
    final void release() {

    }
}
