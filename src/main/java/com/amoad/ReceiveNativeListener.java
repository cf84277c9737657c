/*
 * Reports native ad outcomes to an OnReceiveListener as AMoAdResult objects that carry the
 * transaction id and container; the base listener is null, so the inherited forwarding never
 * fires.
 */
package com.amoad;

import android.view.ViewGroup;

final class ReceiveNativeListener extends NativeListenerWrapper {

    final AdRequestParams request;
    final ViewGroup container;
    final OnReceiveListener listener;

    ReceiveNativeListener(AdRequestParams request, OnReceiveListener listener, ViewGroup container) {
        super(null);

        this.request = request;
        this.listener = listener;
        this.container = container;
    }

    @Override
    final void notifyResult(String transId, Result result) {

        if (listener != null) {

            // Success is not reported here; only Empty or Failure results reach onReceive.
            if (result != Result.Success) {
                AMoAdResult adResult = new AMoAdResult(convertResult(result), transId, container, null);
                listener.onReceive(adResult);
            }
        }
    }

    @Override
    final void notifyError(String transId, Result result, AMoAdError error) {

        if (listener != null) {
            // Errors are reported whatever the result, with the error attached.
            AMoAdResult adResult = new AMoAdResult(convertResult(result), transId, container, error);
            listener.onReceive(adResult);
        }
    }
}
