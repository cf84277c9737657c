package com.amoad;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Where the SDK's work runs: on a background thread, on a given executor, or on the main thread.
 */
final class TaskRunner {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private TaskRunner() {
    }

    static void run(Runnable task) {
        BACKGROUND.execute(task);
    }

    static void runOn(Executor executor, Runnable task) {
        executor.execute(task);
    }

    static boolean isMainThread(Context context) {
        return context.getMainLooper().getThread() == Thread.currentThread();
    }

    static void post(Handler handler, Runnable task) {
        handler.post(task);
    }

    /**
     * Runs the task at once when called on the main thread, otherwise posts it there.
     */
    static void runOnMainThread(Context context, Runnable task) {
        if (isMainThread(context)) {
            task.run();
        } else {
            post(new Handler(context.getMainLooper()), task);
        }
    }
}
