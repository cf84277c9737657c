package jp.co.welbeno.sns;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class LineHelper {

    private LineHelper() {}

    /**
     * LINEがインストールされているかどうか調べる
     *
     * @param context
     *            Context
     * @return LINEがインストールされていればtrue
     */
    public static boolean isLineInstalled(Context context)
    {
        PackageManager pm = context.getPackageManager();
        try {
            // The lookup throws NameNotFoundException when the package is absent, which is
            // reported as false.
            pm.getPackageInfo("jp.naver.line.android", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * LINEにシェアする
     *
     * @param context
     *            Context
     * @param text
     *            シェアするテキスト
     * @return シェアを起動できたらtrue
     */
    public static boolean shareToLine(Context context, String text)
    {
        try
        {
            // The text is appended to the URI without encoding. Any failure, including a parse
            // error or no app to handle it, returns false.
            context.startActivity(Intent.parseUri("line://msg/text/" + text, Intent.URI_INTENT_SCHEME));
            return true;
        } catch (Exception e)
        {
            return false;
        }
    }

}
