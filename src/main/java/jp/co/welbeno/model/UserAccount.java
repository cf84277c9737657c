/*
 * Builds a user account snapshot from the default SharedPreferences. fromPreferences reads the id,
 * email, password, point and campaign flag under fixed keys. It returns an instance only when all
 * three identity values are present, and otherwise returns null. The private synchronized setters
 * are the only writers of the private fields and are called only during that construction.
 */
package jp.co.welbeno.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * ユーザ情報格納クラス
 *
 */
public final class UserAccount {
    private final Context context;
    public Long userId;
    private String email;
    private String password;
    private double point;
    private boolean campaignAutoJoin;

    private UserAccount(final Context context) {
        super();
        this.context = context;
    }

    /**
     * SharedPreferences格納データからユーザ情報オブジェクトを取得
     *
     * @return ユーザ情報取得出来なければNULL
     */
    public static UserAccount fromPreferences(final Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 marks an absent id; the primitive is boxed into Long here and unboxed again for the
        // check below.
        final Long userId = pref.getLong("DokuhaUser_key_id", -1);

        // メールアドレスの取得
        final String email = pref.getString("DokuhaUser_key_email", "");
        // パスワードの取得
        final String password = pref.getString("DokuhaUser_key_password", "");
        // ポイントの取得
        final float point = pref.getFloat("DokuhaUser_key_point", 0);
        //キャンペーン自動参加の取得
        final boolean campaignAutoJoin = pref.getBoolean("DokuhaUser_key_campaign_auto_join", false);

        // An account needs a stored id plus a non-empty email and password; point and the campaign
        // flag fall back to 0 and false and do not affect the result. For example, id 12 with an
        // empty password returns null.
        boolean hasKey = (userId != -1) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password);
        if (hasKey) {
            final UserAccount user = new UserAccount(context);
            user.userId = userId;
            user.setEmail(email);
            user.setPassword(password);
            user.setCampaignAutoJoin(campaignAutoJoin);
            user.setPoint(point);
            return user;
        } else {
            return null;
        }
    }

    private synchronized void setEmail(String email) {
        this.email = email;
    }

    private synchronized void setPassword(String password) {
        this.password = password;
    }

    private synchronized void setCampaignAutoJoin(boolean entry) {
        this.campaignAutoJoin = entry;
    }

    private synchronized void setPoint(double point) {
        this.point = point;
    }

    /**
     * Delegates to Object's class-name-and-hash form, so no field values are included.
     */
    @Override
    public final String toString() {
        return super.toString();
    }
}
