/*
 * Plays video from a PartialFile by driving three workers, an extractor, a video decoder and an
 * audio player, and coordinating them from the main thread. Public methods post tasks to the
 * workers. Workers report back through the dispatcher, which runs callbacks on the main looper
 * against one shared PlayerState. Two-run barriers hold a step until both sides have finished. A
 * TimeAnimator clocks playback by calling onTimeUpdate each frame. Errors, including uncaught
 * worker exceptions, end in fail, which reports them and passes them to the error filter.
 */
package com.ad.media;

import android.animation.TimeAnimator;
import android.annotation.TargetApi;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.ads.playback.ErrorCode;
import com.ads.playback.PartialFile;
import com.ad.media.playback.callback.CompletionCallback;
import com.ad.media.playback.callback.ErrorCallback;
import com.ad.media.playback.error.ParseException;
import com.ads.media.playback.markup.PlaybackConfig;
import com.ad.media.playback.util.Runnables;

import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(16)
class SoundToggleView implements TimeAnimator.TimeListener, VideoPlayer {
    private static final String TAG = "com.a.a.az";
    private final ErrorReporter eventSink;
    /**
     * The three workers and the dispatcher receive this handler, and each throwable reported to it
     * becomes a failure through fail.
     */
    private final Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
        public final void uncaughtException(Thread t, Throwable e) {
            fail(new ParseException(ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_UNCAUGHT_EXCEPTION, "Uncaught exception", e));
        }
    };
    final MainThreadDispatcher dispatcher = new MainThreadDispatcher(new PlayerState(), exceptionHandler);
    final PlaybackConfig config;
    final AudioPlayer audioSource;
    final CodecExtractor videoSource;
    /**
     * Receives extractor error codes. Fatal codes are also reported with the code itself. The
     * error filter, if set, always gets a generic DATA_EXTRACTOR_ERROR exception on the main
     * thread.
     */
    private final ErrorCallback errorListener = new ErrorCallback() {
        public final void onError(final ErrorCode code) {
            dispatcher.onResult(new Callback<PlayerState>() {
                public final void accept(PlayerState state) {
                    if (code.fatal) {
                        eventSink.report(source, code);
                    }
                    if (state.onErrorListener != null) {
                        state.onErrorListener.filter(SoundToggleView.this, new ParseException(ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_DATA_EXTRACTOR_ERROR, "Fatal network or parser error " + code, null));
                    }
                }
            });
        }
    };
    /**
     * Decoder setup tasks report their errors through this callback, which routes them into fail.
     */
    private final Callback<ParseException> errorCallback = new Callback<ParseException>() {

        public final void accept(ParseException e) {
            fail(e);
        }
    };
    private PartialFile source;
    final VideoDecoder sampleSource;
    /**
     * Stays -1 until the extractor reports the track formats during setDisplay.
     */
    private int durationMs = -1;

    SoundToggleView(PlaybackConfig config, ErrorReporter eventSink, Storage bufferPool) {
        this.config = config;
        this.eventSink = eventSink;
        // The extractor is built first because the audio player and the video decoder both take it
        // as their source.
        this.videoSource = new CodecExtractor(this.exceptionHandler, bufferPool, this.errorListener);
        this.audioSource = new AudioPlayer(this.exceptionHandler, this.videoSource);
        this.sampleSource = new VideoDecoder(this.exceptionHandler, this.videoSource);
        // onResult posts through this handler, so it must be set before any worker can report
        // back.
        this.dispatcher.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Starts the three workers, then asks the extractor to open the source, and preparation
     * finishes asynchronously. The barrier fires onPrepared on the main thread after its second
     * run. Throwables raised here are not rethrown but are sent through fail.
     */
    public final void setDisplay(PartialFile source, final Surface surface) throws ParseException {
        this.source = source;
        try {
            this.videoSource.start();
            this.audioSource.start();
            this.sampleSource.start();
            final Runnable barrier = createBarrier(this.dispatcher, new Callback<PlayerState>() {
                public final void accept(PlayerState state) {
                    if (state.onPreparedListener != null) {
                        state.onPreparedListener.onPrepared(SoundToggleView.this);
                    }
                }
            });
            CodecExtractor.FormatListener formatListener = new CodecExtractor.FormatListener() {
                // The video side and the audio side each run the barrier once: through decoder
                // setup if their track exists, or directly if it does not. For a video-only file
                // the audio branch runs it at once, so onPrepared waits only for the video
                // decoder.
                public final void onFormatReady(int duration, MediaFormat videoFormat, MediaFormat audioFormat) {
                    durationMs = duration;
                    if (videoFormat != null) {
                        sampleSource.onResult(new DecoderSetup(sampleSource, videoFormat, errorCallback, surface, barrier));
                    } else {
                        barrier.run();
                    }
                    if (audioFormat != null) {
                        audioSource.postAtFront(new CreateDecoderTask(audioSource, audioFormat, errorCallback, barrier));
                        return;
                    }
                    barrier.run();
                }
            };
            this.videoSource.onResult(new FormatOpenCallback(videoSource, source, formatListener));
        } catch (Throwable throwable) {
            fail(new ParseException(ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_PREPARE_FAILED, "Prepare failed", throwable));
        }
    }

    /**
     * Blocks the calling thread while each worker releases on its own thread. The shared task
     * counts completions and wakes the caller on the third.
     */
    public final void release() {
        try {
            Object lock = new Object();
            final AtomicInteger releasedCount = new AtomicInteger(0);
            SafeTask safeTask = new SafeTask() {
                public final void execute() {
                    synchronized (lock) {
                        if (releasedCount.incrementAndGet() >= 3) {
                            lock.notify();
                        }
                    }
                }
            };
            this.audioSource.onResult(new StopTask(this.audioSource, safeTask));
            this.sampleSource.onResult(new CodecReleaser(this.sampleSource, safeTask));
            this.videoSource.onResult(new CloseCallback(this.videoSource, safeTask));
            // Wait up to five seconds for all three workers to finish releasing.
            synchronized (lock) {
                // The count is rechecked under the lock so a notify that came earlier is not
                // missed, and the wait is skipped when all three are already done.
                if (releasedCount.get() < 3) {
                    try {
                        lock.wait(5000);
                    } catch (InterruptedException e) {
                    }
                }
            }
            // The workers are stopped even when the wait ended after the 5000 ms timeout.
            this.audioSource.stop();
            this.sampleSource.stop();
            this.videoSource.stop();
        } catch (Throwable th) {
            fail(new ParseException(ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_RELEASE_FAILED, "release error", th));
        }
    }

    public final boolean isPlaying() {
        // Playback counts as running only while a started animator exists. releaseAnimator clears
        // it.
        TimeAnimator timeAnimator = this.dispatcher.state.animator;
        return timeAnimator != null && timeAnimator.isRunning();
    }

    public final int getCurrentPosition() {
        return (int) this.sampleSource.value.positionMs;
    }

    public final void setPlayListener(PlayListener listener) {
        // The dispatcher reads listeners from PlayerState on the main thread without locking, so
        // these setters must run there too; called from any other thread they throw.
        MainThreadDispatcher.assertMainThread();
        this.dispatcher.state.onPreparedListener = listener;
    }

    public final void setCompleteListener(CompleteListener listener) {
        MainThreadDispatcher.assertMainThread();
        this.dispatcher.state.onCompletionListener = listener;
    }

    public final void setPlayerTag(PlayerTag listener) {
        MainThreadDispatcher.assertMainThread();
        this.dispatcher.state.onSeekCompleteListener = listener;
    }

    public final void setErrorFilter(ErrorFilter listener) {
        MainThreadDispatcher.assertMainThread();
        this.dispatcher.state.onErrorListener = listener;
    }

    public final void setStateListener(StateListener listener) {
        MainThreadDispatcher.assertMainThread();
        this.dispatcher.state.onInfoListener = listener;
    }

    /**
     * Runs on every animator frame. It queues a frame task with the elapsed animator time and the
     * duration. When the decoder stops, the animator is released, and completion fires only if
     * the stop reports true.
     */
    public void onTimeUpdate(TimeAnimator animation, final long totalTime, long deltaTime) {
        MainThreadDispatcher.assertMainThread();
        // The duration is read here on the main thread and passed, with the animator's total
        // elapsed time, to the decoder's drain task.
        final int duration = this.durationMs;
        final VideoDecoder.StopListener stopListener = new VideoDecoder.StopListener() {
            public final void onStopped(final boolean released) {
                dispatcher.onResult(new Callback<PlayerState>() {
                    public final void accept(PlayerState state) {
                        releaseAnimator(state);
                        if (released && state.onCompletionListener != null) {
                            state.onCompletionListener.onComplete();
                        }
                    }
                });
            }
        };
        this.sampleSource.onResult(new OutputDrainer(this.sampleSource, stopListener, new ProgressListener() {
            public final void onProgress(long endTimeUs) {
                // Adds the config start offset, scaled by 1000, to the decoder's end time; e.g.
                // endTimeUs 2,000,000 with startOffset 500 gives 2,500,000.
                final long clipPositionUs = endTimeUs + ((long) config.startOffset * 1000);
                dispatcher.onResult(new Callback<PlayerState>() {
                    public final void accept(PlayerState state) {
                        // While isSeeking is set, play does nothing. Output is paused, not
                        // stopped, before the extractor is asked to read at that position, and
                        // onStarted and onStopped bracket the wait.
                        state.isSeeking = true;
                        stopInternal(true, Runnables.EMPTY);
                        if (state.onInfoListener != null) {
                            state.onInfoListener.onStarted(SoundToggleView.this);
                        }
                        // Both outcomes clear isSeeking and call onStopped on the main thread, and
                        // a failure also goes through fail.
                        CompletionCallback completionCallback = new CompletionCallback() {
                            public final void onFailure() {
                                dispatcher.onResult(new Callback<PlayerState>() {
                                    public final void accept(PlayerState state) {
                                        state.isSeeking = false;
                                        if (state.onInfoListener != null) {
                                            state.onInfoListener.onStopped();
                                        }
                                    }
                                });
                                fail(new ParseException(ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_DATA_EXTRACTOR_ERROR, "Buffered data wait failed", null));
                            }

                            public final void onComplete() {
                                dispatcher.onResult(new Callback<PlayerState>() {
                                    public final void accept(PlayerState state) {
                                        state.isSeeking = false;
                                        if (state.onInfoListener != null) {
                                            state.onInfoListener.onStopped();
                                        }
                                    }
                                });
                            }
                        };
                        videoSource.onResult(new SeekReadCallback(videoSource, completionCallback, clipPositionUs));
                    }
                });
            }
        }, totalTime, duration));
    }

    /**
     * Ends the animator, then has the video decoder commit its position and the audio player
     * flush. The callback runs on the main thread once the barrier has run twice. A pause of
     * false, as passed by stop, sets isPaused; true leaves it unchanged, so this method never
     * clears it.
     */
    private void stopInternal(boolean pause, final Runnable callback) {
        MainThreadDispatcher.assertMainThread();
        PlayerState state = this.dispatcher.state;
        releaseAnimator(state);
        state.isPaused = state.isPaused || !pause;
        Runnable barrier = createBarrier(this.dispatcher, new Callback<PlayerState>() {
            public final void accept(PlayerState state) {
                callback.run();
            }
        });
        this.sampleSource.commitPosition(barrier);
        this.audioSource.flushThen(barrier);
    }

    private void startAudioIfNeeded(PlayerState state) {
        // Audio is drained only when sound is on and the animator is running. Otherwise it waits
        // for play or setSoundOn to call this again.
        if (state.audioEnabled && isPlaying()) {
            this.audioSource.postAtFront(new DrainTrigger(this.audioSource));
        }
    }

    private void prefillVideo(Callback<PlayerState> callback) {
        // The callback runs after both the audio RunTask and the video TimedFeed have run the
        // barrier. The feed gets the start time in ms and a failure task that reports a prefill
        // error.
        Runnable barrier = createBarrier(this.dispatcher, callback);
        this.audioSource.enqueueOp(new RunTask(this.audioSource, barrier));
        this.sampleSource.onResult(new TimedFeed(this.sampleSource, System.currentTimeMillis(), new Runnable() {
            public final void run() {
                fail(new ParseException(ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_VIDEO_PREFILL_FAILED, "Video sample buffer prefill failed.", null));
            }
        }, barrier));
    }

    private void fail(final ParseException e) {
        // The report happens at once on the calling thread, and the error filter, if set, is
        // called later on the main thread.
        this.eventSink.report(this.source, ErrorCode.MOVIE_PLAYER_ERROR);
        this.dispatcher.onResult(new Callback<PlayerState>() {
            public final void accept(PlayerState state) {
                if (state.onErrorListener != null) {
                    state.onErrorListener.filter(SoundToggleView.this, e);
                }
            }
        });
    }

    // Returns a task that hands the callback to the dispatcher on its second run.
    static <T> Runnable createBarrier(ResultCallback<T> dispatcher, final Callback<T> callback) {
        // E.g. the video and audio sides each run it once, and the second run dispatches the
        // callback. Any later run takes the count below zero and does nothing.
        final AtomicInteger countdown = new AtomicInteger(2);
        return new SafeTask() {
            public final void execute() {
                if (countdown.decrementAndGet() == 0) {
                    dispatcher.onResult(callback);
                }
            }
        };
    }

    private static void releaseAnimator(PlayerState state) {
        // Ending and clearing the animator makes isPlaying false and lets play create a fresh one.
        if (state.animator != null) {
            state.animator.end();
            state.animator = null;
        }
    }

    public final void play() {
        MainThreadDispatcher.assertMainThread();
        // During a runAt seek, play only clears isPaused, so the seek's end can resume playback if
        // it was playing before. While isSeeking is set it does nothing. Otherwise it creates a
        // new animator that calls onTimeUpdate each frame.
        this.dispatcher.onResult(new Callback<PlayerState>() {
            public final void accept(PlayerState state) {
                if (state.isSeekPending) {
                    state.isPaused = false;
                } else if (!state.isSeeking) {
                    if (state.animator != null) {
                        releaseAnimator(state);
                    }
                    state.animator = new TimeAnimator();
                    state.animator.setTimeListener(SoundToggleView.this);
                    state.animator.start();
                    startAudioIfNeeded(state);
                }
            }
        });
    }

    /**
     * On the main thread, the seek marks isSeekPending and pauses output. Once paused, the
     * extractor seeks to seconds times 1000 ms (e.g. 3 gives 3000), using getFrame to flush audio
     * and seek the decoder, and positionChanged to prefill video. After the prefill, afterSeek
     * clears isSeekPending, runs the callback, and resumes play if playback was running at the
     * call and isPaused is not set.
     */
    public final void runAt(final int seconds, final Runnable callback) {
        // This is read on the calling thread before the seek stops the animator.
        final boolean wasPlaying = isPlaying();
        final Callback<PlayerState> afterSeek = new Callback<PlayerState>() {

            public final void accept(PlayerState state) {
                state.isSeekPending = false;
                callback.run();
                if (!state.isPaused && wasPlaying) {
                    play();
                }
            }
        };
        final long seekMs = seconds * 1000L;
        final Callback<PlayerState> showFrame = new Callback<PlayerState>() {
            @Override
            public void accept(PlayerState state) {
                state.isSeekPending = true;
                stopInternal(true, new SafeTask() {
                    @Override
                    protected void execute() {
                        CodecExtractor.Submitter getFrame = new CodecExtractor.Submitter() {
                            @Override
                            public void submit(Callback<ResultHolder> callback) {
                                // The extractor receives the callback only after both the audio
                                // flush and the decoder seek have run the barrier.
                                Runnable done = createBarrier(videoSource, callback);
                                audioSource.postAtFront(new FlushTask(audioSource, done));
                                sampleSource.onResult(new DecoderSeekTask(sampleSource, done, seconds));
                            }
                        };
                        SafeTask positionChanged = new SafeTask() {
                            @Override
                            protected void execute() {
                                prefillVideo(afterSeek);
                            }
                        };
                        videoSource.onResult(new SeekCallback(videoSource, seekMs, positionChanged, getFrame));
                    }
                });
            }
        };
        this.dispatcher.onResult(showFrame);
    }

    public final void setSoundOn(final boolean soundOn) {
        // Turning sound off flushes queued audio. Turning it on starts audio only while playback
        // is running.
        this.dispatcher.onResult(new Callback<PlayerState>() {
            public final void accept(PlayerState state) {
                state.audioEnabled = soundOn;
                if (soundOn) {
                    startAudioIfNeeded(state);
                } else {
                    audioSource.flushThen(Runnables.EMPTY);
                }
            }
        });
    }

    public final void stop() {
        // A pause of false sets isPaused, so an in-flight runAt will not resume playback
        // afterwards.
        stopInternal(false, Runnables.EMPTY);
    }

    public final int getDuration() {
        // This is -1 until the track format is known.
        return this.durationMs;
    }
}
