// Stand-in for the CAReward SDK's entry point (a reward-ad service, not served by any registry):
// only the listener type the app implements.
package jp.co.cyberagent.adteck;

public final class SDK {
    public interface Listener {
        /** The SDK is ready. */
        void a();
    }
}
