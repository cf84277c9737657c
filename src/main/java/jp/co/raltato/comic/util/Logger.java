/*
 * Static logging front end over android.util.Log, switched by the enabled flag. Each level has two
 * methods with identical behavior. A call drops null or empty messages and, when enabled, tags the
 * entry with the file name and line number of the code that called the Logger method. Exceptions
 * are logged by message, or their stack trace is printed.
 */
package jp.co.raltato.comic.util;

import android.util.Log;

/**
 * ログ.
 */
public final class Logger {
    /**
     * Only static members; no instances are made.
     */
    private Logger() {
    }

    /**
     * ログ出力を有効にするかどうか
     */
    public static boolean enabled = false;

    /**
     * Verbose
     */
    public static void logVerbose(final String msg) {
        // Null or empty messages are dropped before the flag is checked, so they never reach Log.
        if (msg == null || msg.isEmpty()) {
            return;
        }
        if (enabled) {
            Log.v(callerTag(), msg);
        }
    }

    /**
     * Verbose
     */
    public static void logVerboseMessage(final String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }
        if (enabled) {
            Log.v(callerTag(), msg);
        }
    }

    /**
     * Debug
     */
    public static void logDebug(final String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }
        if (enabled) {
            Log.d(callerTag(), msg);
        }
    }

    /**
     * Debug
     */
    public static void logDebugMessage(final String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }
        if (enabled) {
            Log.d(callerTag(), msg);
        }
    }

    /**
     * Info
     */
    public static void logInfo(final String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }
        if (enabled) {
            Log.i(callerTag(), msg);
        }
    }

    /**
     * Info
     */
    public static void logInfoMessage(final String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }
        if (enabled) {
            Log.i(callerTag(), msg);
        }
    }

    /**
     * Warn(警告)
     */
    public static void logWarning(final String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }
        if (enabled) {
            Log.w(callerTag(), msg);
        }
    }

    /**
     * Warn
     */
    public static void logWarningMessage(final String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }
        if (enabled) {
            Log.w(callerTag(), msg);
        }
    }

    /**
     * Error
     */
    public static void logError(final String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }
        if (enabled) {
            Log.e(callerTag(), msg);
        }
    }

    /**
     * Error
     */
    public static void logErrorMessage(final String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }
        if (enabled) {
            Log.e(callerTag(), msg);
        }
    }

    /**
     * Exception
     */
    public static void logException(final Throwable tr) {
        // Here the flag is checked first; a Throwable with a null or empty message writes nothing,
        // and only the message is logged, not the stack trace.
        if (enabled) {
            final String message = tr.getMessage();
            if (message == null || message.isEmpty()) {
                return;
            }
            Log.e(callerTag(), tr.getMessage());
        }
    }

    /**
     * Exception
     */
    public static void printException(final Throwable tr) {
        if (enabled) {
            // Writes to standard error through printStackTrace rather than Log, but is still gated
            // by the flag.
            tr.printStackTrace();
        }
    }

    /**
     * Loggerを呼んだ箇所のファイル名と行番号をログのTAGとして返す
     */
    private static String callerTag() {
        final Throwable thr = new Throwable();
        // Index 0 is this method and index 1 is the Logger method, so index 2 is the code that
        // called Logger.
        final StackTraceElement elem = thr.getStackTrace()[2];
        return String.format("%1$-30s:%2$6d", elem.getFileName(), elem.getLineNumber());
    }

}
