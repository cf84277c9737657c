/*
 * Holds one NativeAdSession per sid for the process and serves native ad requests. requestAd
 * checks the sid and requires the session to be prepared. It then advances the rotation and either
 * returns a cached ad at once while refilling in the background, or schedules a fetch on the
 * session's executor when that slot is empty. Session lookup and creation hold the registry lock;
 * requestAd itself does not.
 */
package com.amoad;

import android.content.Context;
import android.util.Log;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

final class NativeAdRegistry {
    private static NativeAdRegistry instance; // プロセス単位のシングルトン

    final Context appContext; // app context
    private final Map<String, NativeAdSession> adsBySid = new HashMap<>();
    boolean ready;

    private NativeAdRegistry(Context context) {
        // Only the context from the first getInstance call is used; contexts passed on later calls
        // are ignored.
        appContext = context.getApplicationContext();
    }

    public static synchronized NativeAdRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new NativeAdRegistry(context);
        }
        return instance;
    }

    final synchronized NativeAdSession getOrCreateSession(String sid) {
        // isRegistered also validates the sid, so an invalid sid throws IllegalArgumentException
        // from here and from requestAd.
        if (!isRegistered(sid)) {
            adsBySid.put(sid, new NativeAdSession(appContext, sid));
        }

        return adsBySid.get(sid);
    }

    final synchronized boolean isRegistered(final String sid) {
        // The sid must be exactly 64 lowercase hex characters; null, uppercase or any other length
        // is rejected.
        if ((sid != null && Pattern.matches("[a-f0-9]{64}", sid)) == false) {
            throw new IllegalArgumentException(MessageFormat.format("sidが不正です。（sid={0}）" +
                    "管理画面から取得したsidを指定してください。", sid));
        }

        return adsBySid.get(sid) != null;
    }

    final void requestAd(String sid, AdLoadListener adLoadListener) {
        NativeAdSession session = getOrCreateSession(sid);
        // prepareAd() を呼ばないとこのブロックに入る
        if (!session.prepared) {
            AMoAdLogger.getInstance().log(Log.WARN, "先にAMoAdNativeManager#prepareAd()を呼んでください。", null);
            // The failure is reported through the session with a null ad, and nothing is fetched.
            session.notifyResult(null, AMoAdNativeListener.Result.Failure, adLoadListener);
            return;
        }
        // The rotation is recomputed from the current time before nextAdIndex reads it.
        session.rotation = NativeAdSession.updateRotation(System.currentTimeMillis(), session.rotation);
        final int indexToShow = session.nextAdIndex();
        final NativeAd2 cachedAd = session.getCachedAd(indexToShow);

        // On a hit the listener is notified on the caller's thread before the refill is queued; on
        // a miss FetchAdTask takes the listener and index and reports later.
        if (cachedAd != null) {
            session.notifyResult(cachedAd, AMoAdNativeListener.Result.Success, adLoadListener);

            // 広告を取得しに行く
            TaskRunner.runOn(session.executor, session.new RefillTask());
        } else {
            // キャッシュが無ければ広告を取得しに行く
            TaskRunner.runOn(session.executor, session.new FetchAdTask(adLoadListener, indexToShow));
        }
    }

}
