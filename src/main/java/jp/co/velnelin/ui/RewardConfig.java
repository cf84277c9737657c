/*
 * Extends the static reward settings with a user id, readable and null-checkable, plus keys.
 */
package jp.co.velnelin.ui;

public class RewardConfig extends RewardConfigBase {
    protected static String userId;
    protected static String[] keys;

    public static String getUserId() {
        return userId;
    }

    public static boolean hasUserId() {
        return userId != null;
    }
}
