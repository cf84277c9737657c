/*
 * Sends warning and error reports as small key-value maps: warnings under wa, errors under err
 * with the stack trace under st. sendReport checks the monitor's config under a lock and, when
 * reporting is enabled, posts the upload through monitor.deviceInfo.post to a background
 * HandlerThread that is created on first use and reused afterwards.
 */
package com.ad.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.ad.media.playback.config.CacheConfig;

import java.util.HashMap;
import java.util.Map;

public class Logger {
    private static HandlerThread thread;
    private static final String TAG = "com.a.a.bw";
    private static Handler handler;
    private static final Object sync = new Object();

    Logger() {
    }

    static void logWarning(String message) {
        Map<String, String> data = new HashMap<>();
        data.put("wa", message);
        sendReport(data);
    }

    public static void logError(Throwable e) {
        Map<String, String> data = new HashMap<>();
        data.put("err", e.toString());
        data.put("st", Log.getStackTraceString(e));
        sendReport(data);
    }

    private static void sendReport(Map<String, String> data) {
        final Map<String, String> report = data;
        synchronized (sync) {
            CacheConfig config = AdManager.getInstance().monitor.playerRef.get();
            // With no config, or with reporting disabled, the report is dropped; the check is
            // repeated for every report.
            if (config == null || !config.enabled) {
                return;
            }
            try {
                if (thread == null) {
                    thread = new HandlerThread(TAG);
                    thread.start();
                }
                if (handler == null) {
                    handler = new Handler(thread.getLooper());
                }
                // The upload runs on the background thread, which builds the session id and query
                // when the task runs; exceptions inside it are caught and ignored.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            ConnectivityMonitor monitor = AdManager.getInstance().monitor;
                            String sessionId = monitor.adRequester.getSessionId();
                            String url = monitor.adRequester.buildQuery(report);
                            if (!monitor.deviceInfo.post(url, sessionId).hasDetails) {
                                String tag = TAG;
                            }
                        } catch (Throwable e) {
                            String tag = TAG;
                        }
                    }
                });
            } catch (Throwable e) {
            }
        }
    }
}
