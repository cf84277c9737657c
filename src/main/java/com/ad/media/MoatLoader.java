/*
 * Starts an optional analytics library and wraps its classes, which are reached only by reflection
 * using class names, so the app runs whether the library is present or not. start stores one of
 * the MoatState values in a static field that getState returns. Reflective failures are caught as
 * Throwable and rethrown as WrappedException, and start turns these into the unavailable state.
 * The nested wrappers hold library objects as plain Object and call their methods by name. The
 * factory makes a tracker from a plugin, and the tracker dispatches events built from the local
 * event type enum. runOnMainThread posts library work to the main looper and logs any failure.
 */
package com.ad.media;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Method;
import java.util.Map;

// The Moat SDK is optional and is only reached through reflection.
class MoatLoader {
    private static final String tag = MoatLoader.class.getName();
    /**
     * Written only by start, with no synchronization; reads before the first call to start see
     * UNINITIALIZED.
     */
    private static int state = MoatState.UNINITIALIZED;

    /**
     * Checks run in order, and the first one that fails settles the state. A context that is not
     * an Application, an API level below 16, or a missing library class gives UNAVAILABLE. With
     * startNow false the library is only marked READY. With startNow true the library's start
     * method is invoked and the state becomes STARTED.
     */
    static void start(Context context, boolean startNow) {
        try {
            // The library's start method is looked up with an Application parameter, so any other
            // Context is rejected here.
            if (!(context instanceof Application)) {
                state = MoatState.UNAVAILABLE;
                return;
            }
            if (Build.VERSION.SDK_INT < 16) {
                state = MoatState.UNAVAILABLE;
                return;
            }
            // A missing class comes out as a WrappedException, caught below, not as null.
            if (MoatSingleton.loadAnalyticsClass() == null) {
                state = MoatState.UNAVAILABLE;
                return;
            }
            if (startNow) {
                MoatOptions options = new MoatOptions();
                // Location services are turned off in the options passed to the library, and the
                // other three flags stay false.
                options.disableLocation = true;
                MoatSingleton.shared();
                Application application = (Application) context;
                try {
                    Object analytics = MoatSingleton.fetchInstance();
                    Object nativeOptions = options.toNativeOptions();
                    // start is looked up by its exact parameter types, so the options argument
                    // must be an instance of the library's own options class, which
                    // toNativeOptions builds.
                    analytics.getClass().getMethod("start", MoatOptions.loadOptionsClass(),
                            Application.class).invoke(analytics, nativeOptions, application);
                } catch (Throwable e) {
                    throw new WrappedException(e);
                }
                // STARTED is reached only when the reflective start call returned without
                // throwing.
                state = MoatState.STARTED;
                return;
            }
            state = MoatState.READY;
        } catch (WrappedException e) {
            state = MoatState.UNAVAILABLE;
        }
    }

    static int getState() {
        return state;
    }

    /**
     * Posts the task to the main looper through a new Handler, so it runs on the main thread. A
     * WrappedException or any other Throwable from the task is logged and swallowed, so a library
     * failure does not escape the posted runnable.
     */
    static void runOnMainThread(final String label, final MoatTask task) {
        new Handler(Looper.getMainLooper()).post(new SafeTask() {
            @Override final void execute() {
                try {
                    task.run();
                } catch (WrappedException e) {
                    Logger.logError(e);
                } catch (Throwable e) {
                    Logger.logError(e);
                }
            }
        });
    }

    /**
     * Work that may throw WrappedException, for runOnMainThread to run and log.
     */
    interface MoatTask {
        void run() throws WrappedException;
    }

    /**
     * A lazily created single instance guarded by LOCK, plus static helpers that load the
     * library's analytics class and fetch its shared instance.
     */
    static class MoatSingleton {
        private static final String tag = MoatSingleton.class.getName();
        private static final Object LOCK = new Object();
        private static MoatSingleton instance = null;

        /**
         * Creation is synchronized on LOCK, so concurrent callers get the same instance.
         */
        static MoatSingleton shared() throws WrappedException {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new MoatSingleton();
                }
                return instance;
            }
        }

        static Class<?> loadAnalyticsClass() throws WrappedException {
            try {
                return Class.forName("com.moat.analytics.mobile.fiv.MoatAnalytics");
            } catch (Throwable e) {
                throw new WrappedException(e);
            }
        }
        /**
         * Calls the library's static getInstance; a missing class or method is wrapped like any
         * other failure.
         */
        static Object fetchInstance() throws WrappedException {
            try {
                return loadAnalyticsClass().getMethod("getInstance").invoke(null);
            } catch (Throwable e) {
                throw new WrappedException(e);
            }
        }

        private MoatSingleton() {
        }
    }

    static class MoatOptions {
        private static final String tag = MoatOptions.class.getName();
        /**
         * Only disableLocation and loggingEnabled can be changed, and the first two flags are
         * fixed at false.
         */
        final boolean autoTrackGma = false;
        final boolean disableAdIds = false;
        boolean disableLocation = false;
        boolean loggingEnabled = false;

        static Class<?> loadOptionsClass() throws WrappedException {
            try {
                return Class.forName("com.moat.analytics.mobile.fiv.MoatOptions");
            } catch (Throwable e) {
                throw new WrappedException(e);
            }
        }

        /**
         * Builds the library's options object with its public no-argument constructor, then copies
         * the four flags onto its public boolean fields by name. A field that is missing or has
         * another name makes the whole conversion fail with WrappedException.
         */
        final Object toNativeOptions() throws WrappedException {
            Object nativeOptions = null;
            try {
                nativeOptions = loadOptionsClass().getConstructor().newInstance();
                nativeOptions.getClass().getField("autoTrackGMAInterstitials").setBoolean(
                        nativeOptions, autoTrackGma);
                nativeOptions.getClass().getField("disableAdIdCollection").setBoolean(
                        nativeOptions, disableAdIds);
                nativeOptions.getClass().getField("disableLocationServices").setBoolean(
                        nativeOptions, disableLocation);
                nativeOptions.getClass().getField("loggingEnabled").setBoolean(
                        nativeOptions, loggingEnabled);
                return nativeOptions;
            } catch (Throwable e) {
                throw new WrappedException(e);
            }
        }
    }

    static class MoatEvent {
        private static final String tag = MoatEvent.class.getName();
        static final Double ZERO = 0.0;
        static final Double ONE = 1.0;
        private final AdEventType type;
        /**
         * Null means the event carries no position; only the two-argument constructor sets it.
         */
        private Integer position = null;
        private Double volume = null;

        MoatEvent(AdEventType type) {
            this.type = type;
        }

        MoatEvent(AdEventType type, Integer position) {
            this.type = type;
            this.position = position;
        }

        static Class<?> loadEventClass() throws WrappedException {
            try {
                return Class.forName("com.moat.analytics.mobile.fiv.MoatAdEvent");
            } catch (Throwable e) {
                throw new WrappedException(e);
            }
        }

        /**
         * Chooses the library constructor by which fields are set: the three-argument form for
         * type, position and volume, the two-argument form for type and position, and the
         * one-argument form for type alone. A null type throws, and that is wrapped like every
         * other failure. Example: new MoatEvent(AD_EVT_FIRST_QUARTILE, 7500) has a null volume, so
         * it skips the first branch, fails the second test and is built with its type and
         * position.
         */
        final Object toNativeEvent() throws WrappedException {
            try {
                if (this.type != null && this.position != null && this.volume != null) {
                    return loadEventClass().getConstructor(AdEventType.loadEventTypeClass(),
                            Integer.class, Double.class).newInstance(
                            this.type.toNativeEvent(), this.position, this.volume);
                } else if (this.type == null || this.position == null) {
                    if (this.type == null) {
                        throw new RuntimeException();
                    }
                    return loadEventClass().getConstructor(AdEventType.loadEventTypeClass())
                            .newInstance(this.type.toNativeEvent());
                } else {
                    return loadEventClass().getConstructor(
                            AdEventType.loadEventTypeClass(),
                            Integer.class).newInstance(this.type.toNativeEvent(), this.position);
                }
            } catch (Throwable e) {
                throw new WrappedException(e);
            }
        }
    }

    /**
     * Holds the library's video tracker plugin, built from a partner code string. plugin stays
     * null if the class is missing or construction fails, and the failure is dropped here instead
     * of being thrown.
     */
    static class ReactivePlugin {
        private static final String tag = ReactivePlugin.class.getName();
        final Object plugin;

        ReactivePlugin(String moatPartnerCode) {
            Object moatPlugin = null;
            try {
                moatPlugin = loadPluginClass().getConstructor(
                        String.class).newInstance(moatPartnerCode);
            } catch (Throwable e) {
            }
            this.plugin = moatPlugin;
        }

        private static Class<?> loadPluginClass() throws WrappedException {
            try {
                return Class.forName("com.moat.analytics.mobile.fiv.ReactiveVideoTrackerPlugin");
            } catch (Throwable e) {
                throw new WrappedException(e);
            }
        }
    }

    /**
     * Wraps a tracker object returned by the library and calls its methods by name with exact
     * parameter types. Every failure, including a null tracker reaching getClass, comes out as
     * WrappedException.
     */
    static class MoatTracker {
        private static final String tag = MoatTracker.class.getName();
        private final Object tracker;

        MoatTracker(Object tracker) {
            this.tracker = tracker;
        }

        final void stopTracking() throws WrappedException {
            try {
                this.tracker.getClass().getMethod("stopTracking").invoke(this.tracker);
            } catch (Throwable e) {
                throw new WrappedException(e);
            }
        }

        /**
         * The library's event class is looked up and then the local event is converted; a failure
         * in either step, or in the call itself, is wrapped.
         */
        final void dispatchEvent(MoatEvent event) throws WrappedException {
            try {
                this.tracker.getClass().getMethod("dispatchEvent", MoatEvent.loadEventClass())
                        .invoke(this.tracker, event.toNativeEvent());
            } catch (Throwable e) {
                throw new WrappedException(e);
            }
        }

        final void setVolume(Double volume) throws WrappedException {
            try {
                this.tracker.getClass().getMethod("setPlayerVolume", Double.class).invoke(
                        this.tracker, volume);
            } catch (Throwable e) {
                throw new WrappedException(e);
            }
        }

        /**
         * The library's Boolean result is unboxed inside the try, so a null return also ends as
         * WrappedException.
         */
        final boolean trackVideoAd(Map<String, String> adIds, Integer videoDuration,
                View videoView) throws WrappedException {
            try {
                return (Boolean) this.tracker.getClass().getMethod("trackVideoAd",
                        Map.class, Integer.class, View.class).invoke(
                                this.tracker, adIds, videoDuration, videoView);
            } catch (Throwable e) {
                throw new WrappedException(e);
            }
        }
    }

    /**
     * Holds the library's factory, obtained from its static create method. The constructor
     * swallows failures and leaves factory null, and the failure shows up only later, when
     * createTracker calls through it.
     */
    static class MoatFactory {
        private static final String tag = MoatFactory.class.getName();
        private final Object factory;

        static MoatFactory create() throws WrappedException {
            return new MoatFactory();
        }

        private static Class<?> loadFactoryClass() throws WrappedException {
            try {
                return Class.forName("com.moat.analytics.mobile.fiv.MoatFactory");
            } catch (Throwable e) {
                throw new WrappedException(e);
            }
        }

        /**
         * Resolves the plugin class and the factory's createCustomTracker method for it, then
         * invokes that method with the wrapped plugin object. A null plugin object, a null factory
         * or a missing class all end as WrappedException.
         */
        final MoatTracker createTracker(ReactivePlugin plugin) throws WrappedException {
            Class pluginClass;
            try {
                pluginClass = Class.forName("com.moat.analytics.mobile.fiv.MoatPlugin");
            } catch (Throwable e) {
                throw new WrappedException(e);
            }
            try {
                Method method = this.factory.getClass().getMethod("createCustomTracker",
                        pluginClass);
                if (plugin.plugin == null) {
                    // Caught just below and wrapped a second time.
                    throw new WrappedException(null);
                }
                return new MoatTracker(method.invoke(this.factory, plugin.plugin));
            } catch (Throwable e) {
                throw new WrappedException(e);
            }
        }


        private MoatFactory() {
            Object moatFactory = null;
            try {
                moatFactory = loadFactoryClass().getMethod("create").invoke(null);
            } catch (Throwable e) {
            }
            this.factory = moatFactory;
        }
    }

    /**
     * Local copy of the library's event types; each constant maps to the library constant with the
     * same name.
     */
    enum AdEventType {
        AD_EVT_COMPLETE,
        AD_EVT_ENTER_FULLSCREEN,
        AD_EVT_EXIT_FULLSCREEN,
        AD_EVT_FIRST_QUARTILE,
        AD_EVT_MID_POINT,
        AD_EVT_PAUSED,
        AD_EVT_PLAYING,
        AD_EVT_SKIPPED,
        AD_EVT_START,
        AD_EVT_STOPPED,
        AD_EVT_THIRD_QUARTILE,
        AD_EVT_VOLUME_CHANGE;

        /**
         * Unchecked cast; the loaded class is used only as the enum type passed to Enum.valueOf.
         */
        static Class<Enum> loadEventTypeClass() throws WrappedException {
            try {
                return (Class<Enum>) Class.forName("com.moat.analytics.mobile.fiv.MoatAdEventType");
            } catch (Throwable e) {
                throw new WrappedException(e);
            }
        }

        /**
         * The library enum constant is looked up by name on each call, and a missing class or
         * constant throws inside the try and is wrapped.
         */
        final Object toNativeEvent() throws WrappedException {
            try {
                switch (this) {
                    case AD_EVT_COMPLETE:
                        return Enum.valueOf(loadEventTypeClass(), "AD_EVT_COMPLETE");
                    case AD_EVT_ENTER_FULLSCREEN:
                        return Enum.valueOf(loadEventTypeClass(), "AD_EVT_ENTER_FULLSCREEN");
                    case AD_EVT_EXIT_FULLSCREEN:
                        return Enum.valueOf(loadEventTypeClass(), "AD_EVT_EXIT_FULLSCREEN");
                    case AD_EVT_FIRST_QUARTILE:
                        return Enum.valueOf(loadEventTypeClass(), "AD_EVT_FIRST_QUARTILE");
                    case AD_EVT_MID_POINT:
                        return Enum.valueOf(loadEventTypeClass(), "AD_EVT_MID_POINT");
                    case AD_EVT_PAUSED:
                        return Enum.valueOf(loadEventTypeClass(), "AD_EVT_PAUSED");
                    case AD_EVT_PLAYING:
                        return Enum.valueOf(loadEventTypeClass(), "AD_EVT_PLAYING");
                    case AD_EVT_SKIPPED:
                        return Enum.valueOf(loadEventTypeClass(), "AD_EVT_SKIPPED");
                    case AD_EVT_START:
                        return Enum.valueOf(loadEventTypeClass(), "AD_EVT_START");
                    case AD_EVT_STOPPED:
                        return Enum.valueOf(loadEventTypeClass(), "AD_EVT_STOPPED");
                    case AD_EVT_THIRD_QUARTILE:
                        return Enum.valueOf(loadEventTypeClass(), "AD_EVT_THIRD_QUARTILE");
                    case AD_EVT_VOLUME_CHANGE:
                        return Enum.valueOf(loadEventTypeClass(), "AD_EVT_VOLUME_CHANGE");
                    default:
                        throw new RuntimeException();
                }
            } catch (Throwable e) {
                throw new WrappedException(e);
            }
        }
    }
}
