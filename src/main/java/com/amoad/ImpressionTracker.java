package com.amoad;

/**
 * Only the callback type of the SDK's impression tracking is used here: ViewTagTracker holds one
 * and checks whether it is set.
 */
final class ImpressionTracker {

    interface Callback {
    }
}
