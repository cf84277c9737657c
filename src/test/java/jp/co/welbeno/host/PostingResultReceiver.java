/*
 * Replaces Robolectric's ResultReceiver.send where this shadow is installed. It reads the
 * receiver's private mHandler by reflection and posts onReceiveResult to it, so the result is
 * queued on that handler's looper rather than run inside send.
 */
package jp.co.welbeno.host;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/** A ResultReceiver delivers on its Handler, as on a device (Robolectric's calls it on the sender's thread). */
@Implements(ResultReceiver.class)
public class PostingResultReceiver {
    @RealObject ResultReceiver real;

    @Implementation
    protected void send(int code, Bundle data) {
        Handler handler = ReflectionHelpers.getField(real, "mHandler");
        Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                ReflectionHelpers.ClassParameter.from(int.class, code),
                ReflectionHelpers.ClassParameter.from(Bundle.class, data));
        // A receiver built without a Handler has a null mHandler, and then the result is delivered
        // at once on the caller's thread.
        if (handler != null) {
            handler.post(deliver);
        } else {
            deliver.run();
        }
    }
}
