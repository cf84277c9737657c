package com.ad.media;

import com.ads.playback.ErrorCode;

/**
 * Result of an IO operation.  Either a success or a failure with an
 * ErrorCode explaining what went wrong.
 */
final class TaskResult extends Result<Void> {

    private TaskResult(boolean success, ErrorCode errorCode) {
        super(success, errorCode, null);
    }

    static TaskResult success() {
        return new TaskResult(true, null);
    }

    /**
     * Failures carry the given error code. Successes have a null code, and the value is always
     * null.
     */
    static TaskResult failure(ErrorCode errorCode) {
        return new TaskResult(false, errorCode);
    }
}
