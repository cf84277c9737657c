/*
 * Runs as a started service that, on each start, injects its dependencies from the activity's
 * object graph, reads an optional ResultReceiver from the intent extras and reports a result code
 * through it before stopping itself. Missing extras report 0 and readable extras report 1. A null
 * intent returns at once, without reporting or stopping.
 */
package jp.co.welbeno.ad;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import jp.co.welbeno.activities.BaseComicActivity;
import jp.co.raltato.comic.util.Logger;

public class AppAdInfoUpdateService extends Service {
    /**
     * Set only when the extras contain "receiver", and kept across starts, so a start without that
     * key reports to the receiver from an earlier start, if any.
     */
    private ResultReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is only driven through start
        // commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebugMessage("+ onStartCommand(Intent, " + flags + ", " + startId + ")");
        BaseComicActivity.getObjectGraph().inject(this);

        // Nothing is reported and stopSelf is not called on this path.
        if (intent == null) {
            return START_STICKY_COMPATIBILITY;
        }

        final Bundle extras = intent.getExtras();
        if (extras == null) {
            Logger.logErrorMessage("  extras is null error");
            reportResult(0);
            return START_STICKY_COMPATIBILITY;
        }
        if (extras.containsKey("receiver")) {
            receiver = extras.getParcelable("receiver");
        }

        reportResult(1);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends the code with no data bundle, then stops the service whether or not a receiver is set.
     */
    private void reportResult(int result) {
        if (receiver != null) receiver.send(result, null);
        stopSelf();
    }
}
