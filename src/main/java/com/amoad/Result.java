package com.amoad;

/**
 * How an ad request ended inside the SDK; NativeListenerWrapper maps it to the public
 * AMoAdNativeListener.Result.
 */
enum Result {
    Success,
    Empty,
    Failure
}
