// Stand-in for common.AdRequestBase, the AMoAd SDK's internal ad request (the SDK is served by no
// registry). The real one asks AMoAd's ad server, which cannot be reached here and whose protocol no
// file of this project describes; so this one answers every request with no ads. Only the members
// com.amoad calls.
package common;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class AdRequestBase {
    protected final Context context;
    protected final String sid;
    protected final String userAgent;

    protected AdRequestBase(Context context, String sid, String userAgent) {
        this.context = context;
        this.sid = sid;
        this.userAgent = userAgent;
    }

    /**
     * The ads the server has for the sid, each as its named values (texts, image URLs, link),
     * waiting at most timeoutMillis. Here always none.
     */
    public List<Map<String, String>> send(int timeoutMillis) {
        return Collections.emptyList();
    }
}
