/*
 * Forwards native ad outcomes to an optional AMoAdNativeListener, translating the internal Result
 * into the listener's Result; transaction ids and errors are accepted but not passed on.
 */
package com.amoad;

class NativeListenerWrapper {

    final AMoAdNativeListener listener;

    static AMoAdNativeListener.Result convertResult(Result result) {
        switch (result) {
            case Success:
                return AMoAdNativeListener.Result.Success;
            case Empty:
                return AMoAdNativeListener.Result.Empty;
            // Any value other than Success or Empty maps to Failure.
            default:
                return AMoAdNativeListener.Result.Failure;
        }
    }

    NativeListenerWrapper(AMoAdNativeListener listener) {
        this.listener = listener;
    }

    void notifyResult(final String transId, final Result result) {
        // A null listener makes both notifications no-ops.
        if (listener != null) {
            listener.onResult(convertResult(result));
        }
    }

    void notifyError(final String transId, final Result result, final AMoAdError error) {
        if (listener != null) {
            listener.onError(convertResult(result));
        }
    }
}
