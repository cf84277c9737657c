package jp.co.raltato.comic.util;

import android.text.TextUtils;

/**
 * docomo スマートフォンかどうかをチェックする。
 */
public final class DocomoChecker {

    private static DocomoChecker instance;

    /**
     * キャリア名
     */
    private String carrierName = null;

    /**
     * 著作権表示
     *
     * 機種判断に使う
     */
    private static final String[] copyrightNotices = new String[] {
        "NTT DOCOMO, INC. All Rights Reserved"
    };

    private DocomoChecker() {
    }

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public synchronized static DocomoChecker getInstance() {
        if (instance == null) {
            instance = new DocomoChecker();
        }
        return instance;
    }

    public synchronized  String getCarrierName() {
        return carrierName;
    }

    /**
     * docomo スマートフォンかどうか
     * @return docomo スマートフォンであれば true
     */
    public synchronized boolean isDocomo() {
        if (carrierName == null) {
            return false;
        }

        // A null or empty carrier name counts as not docomo.
        if (TextUtils.isEmpty(carrierName)) {
            return false;
        }

        for (String notice : copyrightNotices) {
            // This is a case-sensitive substring match, so the notice may appear anywhere in the
            // carrier name.
            if (carrierName.contains(notice)) {
                return true;
            }
        }
        return false;
    }
}
