/*
 * Acts as an SDK listener: when the SDK calls a(), it starts the CARMIntent activity from the
 * static context, passing the static reward settings and values from e and ackInfo as intent
 * extras. Optional settings become extras only when non-null. If context is null, nothing launches
 * and the failure is only logged.
 */
package jp.co.velnelin.ui;

import android.content.Context;
import android.content.Intent;

import jp.co.CAReward_Ack.d;
import jp.co.CAReward_Ack.e;
import jp.co.CAReward_Media.CARMIntent;
import jp.co.cyberagent.adteck.SDK;

public class RewardLauncher extends RewardConfig implements SDK.Listener {
    protected static d ackInfo;
    protected static Context context;

    public RewardLauncher() {
    }

    @Override
    public final void a() {
        jp.co.cyberagent.util.logging.Logger.trace(RewardLauncher.class, "onSDKReady", "begin.");
        if (context == null) {
            jp.co.cyberagent.util.logging.Logger.error(RewardLauncher.class, "onSDKReady", "context is null.");
        } else {
            Intent intent = new Intent(context, CARMIntent.class);
            intent.putExtra("m_id", e.s.d);
            intent.putExtra("m_owner_id", ownerId);
            intent.putExtra("user_id", e.s.b);
            intent.putExtra("url", url);
            intent.putExtra("api_key", apiKey);
            intent.putExtra("app_key", e.e);
            if (loadingMessage != null) {
                intent.putExtra("loading_msg", loadingMessage);
            }
            if (buttonString != null) {
                // show_navi is set true when either a button label or a title is configured.
                intent.putExtra("show_navi", true);
                intent.putExtra("button_string", buttonString);
            }

            if (title != null) {
                intent.putExtra("show_navi", true);
                intent.putExtra("title", title);
            }

            if (barColor != null) {
                // Color and gravity are converted here, so unreadable strings throw before the
                // activity starts.
                intent.putExtra("bk_color", RewardConfig.parseBarColor());
            }

            if (buttonGravity != null) {
                intent.putExtra("button_gravity", RewardConfig.parseGravity());
            }

            if (ackInfo.a == 1) {
                // If ackInfo.b is true, dpid is empty and deviceout is "1"; otherwise dpid carries
                // ackInfo.c and deviceout is "0".
                intent.putExtra("dpid", ackInfo.b ? "" : ackInfo.c);
                intent.putExtra("deviceout", ackInfo.b ? "1" : "0");
            }

            intent.putExtra("from_id", fromId);
            context.startActivity(intent);
        }
    }
}
