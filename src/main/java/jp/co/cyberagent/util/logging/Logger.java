/*
 * Prints log lines to standard output or standard error, dropping any call whose level is above
 * the static threshold. The public error and trace methods each pass a fixed level and tag to the
 * private log method. That method adds the class's simple name and the function name in front of
 * the format, then fills in the arguments.
 */
package jp.co.cyberagent.util.logging;

import android.util.Log;

public final class Logger {

    /**
     * A call is printed only when its level is not above this value.
     */
    private static int logLevel;

    private static final int ERROR = 2;
    private static final int TRACE = 5;

    private static void log(final int level,
                            final String tag,
                            final Class aClass,
                            final String functionName,
                            final String format,
                            final Object... args) {
        if (level > logLevel) {
            return;
        }
        final String message = String.format("[%s::%s] %s", aClass.getSimpleName(), functionName, format);
        if (level <= logLevel) {
            String logText;
            try {
                // The arguments are applied to the combined string. Example: format "n=%d" with 3,
                // from class Foo and function bar, gives "[trace] [Foo::bar] n=3". If formatting
                // throws, the unformatted combined string is printed instead.
                logText = String.format("[%s] %s\n", tag, String.format(message, args));
            } catch (Exception e) {
                logText = String.format("[%s] %s\n", tag, message);
            }
            // TRACE (5) is above Log.DEBUG (3) and goes to standard output; ERROR (2) goes to
            // standard error.
            if (level > Log.DEBUG) {
                System.out.print(logText);
            } else {
                System.err.print(logText);
            }
        }
    }

    public static void error(final Class aClass,
                             final String functionName,
                             final String format,
                             final Object... args) {
        log(ERROR, "error", aClass, functionName, format, args);
    }

    public static void trace(final Class aClass,
                             final String functionName,
                             final String message,
                             final Object... args) {

        log(TRACE, "trace", aClass, functionName, message, args);
    }
}
