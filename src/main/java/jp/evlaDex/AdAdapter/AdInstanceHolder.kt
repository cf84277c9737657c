/*
 * Process-wide slot for the AdSpotFactory; setInstance must run before getInstance, which throws
 * an Error while the slot is empty.
 */
package jp.evlaDex.AdAdapter

object AdInstanceHolder {

    private var instance: AdSpotFactory? = null

    @JvmStatic
    fun getInstance(): AdSpotFactory {
        return instance ?: throw Error("広告用インスタンスがありません")

    }

    @JvmStatic
    fun setInstance(value: AdSpotFactory) {
        instance = value
    }
}
