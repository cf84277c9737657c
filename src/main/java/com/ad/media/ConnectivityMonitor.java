package com.ad.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ads.playback.ErrorCode;
import com.ads.playback.SourceResolver;
import com.ad.media.playback.log.LogSink;
import com.ad.media.playback.meta.DefaultMetaData;
import com.ads.media.playback.markup.MetaData;
import com.ad.media.playback.config.CacheConfig;
import com.ad.media.playback.source.DefaultSourceFactory;
import com.ad.media.playback.source.SourceFactory;
import com.ad.media.playback.util.TaskScheduler;

import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Builds and holds the ad components and reacts to connectivity changes.
 */
class ConnectivityMonitor {
  private static final String TAG = "com.a.a.ac";

  boolean receiverRegistered = false;
  final IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
  /**
   * Monitors state change to know when connectivity is restored.
   */
  final BroadcastReceiver connectivityReceiver =
      new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
          // Throwables are logged so a failure never escapes the broadcast receiver.
          try {
            // On reconnect, only the normal and slow queues are woken; the fast queue is not. A
            // restart follows only when the stored error is in the network category.
            if (networkChecker.isNetworkConnected(context)) {
              normalQueue.wake();
              slowQueue.wake();
              if (currentRequest.get() != null
                  && ErrorCode.getCategory(currentRequest.get())
                  == FiveAdListener.ErrorCategory.NETWORK_ERROR) {
                // The error is cleared before restarting, so a later broadcast does not restart
                // again unless a new network error is stored.
                currentRequest.set(null);
                adRenderer.start();
              }
            }
          } catch (Throwable t) {
            Logger.logError(t);
          }
        }
      };

  /**
   * Application or activity context.
   */
  final Context context;
  final AdPacing config;
  final LogSink store;
  /**
   * Most recent error; cleared and retried when the network comes back.
   */
  final AtomicReference<ErrorCode> currentRequest;
  private final Random random;
  final AtomicReference<CacheConfig> playerRef;
  final AtomicReference<SoundSettings> soundRef;
  private final MetaData metaData;
  /**
   * Provides network connectivity info.
   */
  final NetworkChecker networkChecker;
  final HttpFetcher deviceInfo;
  final TaskScheduler scheduler;
  private final TaskQueue fastQueue;
  private final TaskQueue normalQueue;
  private final TaskQueue slowQueue;
  final FrequencyCapStore requestFactory;
  private final PriorityGate priorityGate;
  final SourceResolver sourceResolver;
  private final DataSource sessionState;
  final Storage resourceLoader;
  final AdRequestSerializer adRequester;
  private final KeyLockManager keyLockManager;
  final ErrorReporter eventPump;
  final Fetcher fetcher;
  final Dispatcher playbackCoordinator;
  final CacheManager adController;
  private final ExpiredFileCleaner fileCleaner;
  final AdController2 adRenderer;
  final SessionController sessionController;
  /**
   * Dispatches calls to all ad callback listeners.
   */
  final CallbackNotifier listenerDispatcher;

  /**
   * Constructs a ConnectivityMonitor.
   *
   * @param context        The context used to build the components.
   * @param config         The associated ad pacing.
   * @param requestFactory The shared store passed to the components.
   * @param sourceFactory  The source factory for the ad requester.
   */
  private ConnectivityMonitor(
      Context context,
      AdPacing config,
      FrequencyCapStore requestFactory,
      SourceFactory sourceFactory) {
    // Build order matters. Each component takes ones assigned above it, so moving a line up can
    // hand an unassigned field to a constructor.
    this.context = context;
    this.config = config;
    store = new LogForwarder();
    currentRequest = new AtomicReference<ErrorCode>(null);
    random = new Random();
    playerRef = new AtomicReference<CacheConfig>(null);
    soundRef = new AtomicReference<SoundSettings>(null);
    metaData = new DefaultMetaData(store);

    networkChecker = new DeviceInfo(context);
    deviceInfo = new UrlConnectionFetcher(context);
    scheduler = new TaskScheduler();
    // All three queues share one scheduler. The slow queue gets 3 where the others get 1.
    fastQueue = new TaskExecutor(1, scheduler);
    normalQueue = new TaskExecutor(1, scheduler);
    slowQueue = new TaskExecutor(3, scheduler);
    this.requestFactory = requestFactory;
    DefaultJobPlanner jobPlanner = new DefaultJobPlanner();
    priorityGate = new PriorityGate(this.requestFactory);
    // One registry and one tracker instance are shared by sourceResolver, adController and
    // fileCleaner.
    WeakRegistry weakRegistry = new WeakRegistry(this.requestFactory);
    ActiveAdTracker activeAdTracker = new ActiveAdTracker();
    sourceResolver = new EligibilityChecker(context, this.config, random, metaData, this.requestFactory, activeAdTracker);
    sessionState = new SessionState();
    resourceLoader = new FileStorage(context, sessionState);
    adRequester = new DefaultAdRequestSerializer(sourceFactory, context.getPackageName(), this.config, networkChecker, scheduler);
    keyLockManager = new KeyLockManager();
    eventPump = new ErrorReporter();
    fetcher = new HttpFetcher2(resourceLoader, keyLockManager, eventPump);
    playbackCoordinator = new Dispatcher(this.requestFactory, jobPlanner, fetcher, priorityGate);
    adController =
        new DefaultCacheManager(
            resourceLoader,
            this.requestFactory,
            weakRegistry,
            activeAdTracker,
            sourceResolver,
            fastQueue,
            playerRef,
            soundRef,
            metaData,
            playbackCoordinator,
            random);
    // eventPump has to exist before adController, which receives it through fetcher. So
    // its reporter can only be wired up here, after adController is built.
    eventPump.reporter = adController;
    fileCleaner = new ExpiredFileCleaner(resourceLoader, weakRegistry, this.requestFactory);
    adRenderer = new AdController3(adRequester, sessionState, resourceLoader, adController, sourceResolver, playerRef, soundRef, metaData, deviceInfo, fetcher, normalQueue, slowQueue, this.requestFactory, fileCleaner, currentRequest, scheduler);
    sessionController = new SessionController(playerRef, this.requestFactory, context, adController, adRenderer, adRequester, deviceInfo);
    listenerDispatcher = new CallbackNotifier();
  }

  /**
   * Constructs a ConnectivityMonitor.
   *
   * @param context The context used to build the components.
   * @param config  the associated ad pacing
   */
  ConnectivityMonitor(Context context, AdPacing config) {
    // Uses a new FrequencyCapStore and DefaultSourceFactory. The private constructor accepts
    // supplied ones instead.
    this(context, config, new FrequencyCapStore(), new DefaultSourceFactory());
  }
}
