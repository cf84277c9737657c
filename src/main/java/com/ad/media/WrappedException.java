/*
 * Checked exception that keeps a throwable in its own cause field.
 */
package com.ad.media;

final class WrappedException extends Exception {
    final Throwable cause;

    WrappedException(Throwable cause) {
        this.cause = cause;
    }
}
