/*
 * Lazily created singleton that gets its dependencies from BaseComicActivity's object graph the
 * first time it is requested.
 */
package jp.co.raltato.comic.util;

import jp.co.welbeno.activities.BaseComicActivity;

/**
 * お知らせの表示をするためのマネージャ
 */
public class NoticeManager {

    private static NoticeManager instance;

    private NoticeManager() {
    }

    /**
     * NoticeManager クラスのインスタンス取得を行う
     *
     * @return NoticeManager のインスタンス
     */
    public synchronized static NoticeManager getInstance() {

        if (instance == null) {
            instance = new NoticeManager();
            // Injection runs once, inside the synchronized method, before the first caller
            // receives the instance.
            BaseComicActivity.getObjectGraph().inject(instance);
        }

        return instance;
    }

}
