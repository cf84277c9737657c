/*
 * Base for tab fragments; each subclass defines how to replace its displayed content.
 */
package jp.evlaDex.Fragment

import jp.evlaDex.AdAdapter.AdAdapterUserFragment

abstract class ComicTabBaseFragment : AdAdapterUserFragment() {

    /**
     * 現在表示している内容を消して、新しく表示した内容を設定する
     */
    abstract fun reloadContent()
}
