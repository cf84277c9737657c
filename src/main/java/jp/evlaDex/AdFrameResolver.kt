/*
 * Reads ad frame definitions from raw XML property-list resources into flat key-value records, and
 * maps a frame name to an ad type and frame id. loadFrameList reads a resource into a string and
 * hands it to parsePropertyList, which turns each dict into one record tagged with the resource
 * id. The application fills frameMap from those records; resolveAdType looks a name up there and
 * picks the first adTypeRules entry whose resource id matches and whose size word the name
 * contains.
 */
package jp.evlaDex

import android.content.Context
import android.util.Xml
import jp.co.welbeno.R
import jp.evlaDex.AdAdapter.AdContainerView
import org.xmlpull.v1.XmlPullParser
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.StringReader

class AdFrameResolver private constructor() {
    /**
     * targetSdkName is a raw resource id as a decimal string, compared with the resId stored in
     * frameMap; targetSizeName is a substring searched for in the frame name.
     */
    data class CheckAdType(val targetSdkName: String, val targetSizeName: String, val adType: AdContainerView.AdType)

    companion object {
        private val instance = AdFrameResolver()

        fun getInstance(): AdFrameResolver = instance

        fun loadFrameList(resId: Int, context: Context): List<Map<String, String>> {
            val stream = context.resources.openRawResource(resId)
            return parsePropertyList(resId, readStream(stream))
        }

        /**
         * Reads the whole stream in 1 KB chunks and decodes it as UTF-8; a read error leaves the
         * result empty, and closing is attempted either way.
         */
        private fun readStream(stream: InputStream): String {
            val os = ByteArrayOutputStream(1024)
            val bytes = ByteArray(1024)
            val bis = BufferedInputStream(stream, 1024)
            var data = ""
            try {
                do {
                    val len = bis.read(bytes, 0, bytes.size)
                    if (len <= 0)
                        break
                    os.write(bytes, 0, len)
                } while (true)
                val bytesResult = os.toByteArray()
                data = String(bytesResult)
            } catch (e: Exception) {
            }

            try {
                os.reset()
                bis.close()
            } catch (e: Exception) {
            }

            return data

        }

        /**
         * Builds an intermediate text with one line per dict and each entry written as key=value
         * plus a comma, then splits it back into maps. For
         * <dict><key>枠名</key><string>A_バナー</string></dict> the text is 枠名=A_バナー, and a line break,
         * giving {枠名=A_バナー, resId=...}, plus a last record with only resId from the empty piece
         * after the final break.
         */
        private fun parsePropertyList(resId: Int, source: String): List<Map<String, String>> {
            var tagText = ""
            var keyText: String? = ""
            var resultText: String? = ""
            try {
                // Removing line breaks and tabs first keeps whitespace between tags from producing
                // text events and keeps the line-per-dict format intact.
                val xml = source.replace("\n", "").replace("\t", "")
                val input = StringReader(xml)
                val parser = Xml.newPullParser()
                parser.setInput(input)
                var eventType = parser.getEventType()
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    try {
                        val innerText = parser.getText()
                        // getName() is null for text events, so they fall to the else branch and
                        // are read using the tag name remembered from the last start tag.
                        when (parser.getName()) {
                            "array" -> {}
                            "dict" ->
                                if (eventType == XmlPullParser.END_TAG)
                                    resultText += "\n"
                            else -> {
                                if (eventType == XmlPullParser.START_TAG)
                                    tagText = parser.getName()
                                if (eventType == XmlPullParser.TEXT) {
                                    if (tagText == "key")
                                        keyText = innerText
                                    if (tagText == "string") {
                                        resultText += keyText + "=" + innerText + ","
                                        // Clearing the key means a string with no preceding key is
                                        // written under the text null.
                                        keyText = null
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // A failure on one event is logged and parsing continues with the next
                        // event.
                        e.printStackTrace()
                    }

                    eventType = parser.next()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val list = ArrayList<Map<String, String>>()
            resultText?.split("\n")?.forEach {
                val record = LinkedHashMap<String, String>()
                val text = it.replace("\n", "").replace("\t", "")
                text.split(",").forEach {
                    // Keys and values containing a comma or equals sign are cut at that character;
                    // pieces without an equals sign are dropped.
                    val keyValue = it.split("=")

                    if (keyValue.size >= 2)
                        record.put(keyValue[0], keyValue[1].replace("\n", "").replace("\t", ""))
                }
                record.put("resId", resId.toString())
                list.add(record)
            }
            return list
        }
    }

    @JvmField
    var frameMap: Map<String, Pair<String, String>>? = null

    private val adTypeRules: List<CheckAdType> = listOf(
            CheckAdType(R.raw.zucks.toString(), "スクリーン", AdContainerView.AdType.ZucksFullscreen),
            CheckAdType(R.raw.zucks.toString(), "レクタングル", AdContainerView.AdType.ZucksBanner),
            CheckAdType(R.raw.zucks.toString(), "動画", AdContainerView.AdType.ZucksBanner),
            CheckAdType(R.raw.zucks.toString(), "バナー", AdContainerView.AdType.ZucksBanner),
            CheckAdType(R.raw.adgene.toString(), "バナー", AdContainerView.AdType.AdgBanner),
            CheckAdType(R.raw.adgene.toString(), "レクタングル", AdContainerView.AdType.AdgRect),
            CheckAdType(R.raw.adgene.toString(), "インステフィル", AdContainerView.AdType.AdgRect),
            CheckAdType(R.raw.adgene.toString(), "タイル", AdContainerView.AdType.AdgNativeCollection),
            CheckAdType(R.raw.five.toString(), "新方式", AdContainerView.AdType.FiveCustom),
            CheckAdType(R.raw.five.toString(), "動画", AdContainerView.AdType.FiveW320H180),
            CheckAdType(R.raw.appvador.toString(), "", AdContainerView.AdType.AppVador),
            CheckAdType(R.raw.admob.toString(), "レクタングル", AdContainerView.AdType.AdMobRect),
            CheckAdType(R.raw.admob.toString(), "バナー", AdContainerView.AdType.AdMobBanner),
            CheckAdType(R.raw.admob.toString(), "インステ", AdContainerView.AdType.AdMobInterstitial),
            CheckAdType(R.raw.admob.toString(), "動画", AdContainerView.AdType.AdMobInterstitial),
            CheckAdType(R.raw.adstir.toString(), "レクタングル", AdContainerView.AdType.AdMobDFPRect),
            CheckAdType(R.raw.adstir.toString(), "ポップアップ広告", AdContainerView.AdType.AdMobDFPRect),
            CheckAdType(R.raw.adstir.toString(), "バナー", AdContainerView.AdType.AdMobDFPBanner),
            CheckAdType(R.raw.adstir.toString(), "インステ", AdContainerView.AdType.AdMobDFPInterstitial),
            CheckAdType(R.raw.adstir.toString(), "動画", AdContainerView.AdType.AdMobDFPInterstitial),
            CheckAdType(R.raw.fluct.toString(), "レクタングル", AdContainerView.AdType.AdMobDFPRect),
            CheckAdType(R.raw.fluct.toString(), "バナー", AdContainerView.AdType.AdMobDFPBanner),
            CheckAdType(R.raw.fluct.toString(), "インステ", AdContainerView.AdType.AdMobDFPInterstitial),
            CheckAdType(R.raw.fluct.toString(), "動画", AdContainerView.AdType.AdMobDFPInterstitial)
    )

    fun resolveAdType(frameId: String): Pair<AdContainerView.AdType, String> {
        // An unknown frame name yields empty strings, which match no rule since a printed resource
        // id is never empty, so the fallback applies.
        val rule = frameMap?.get(frameId) ?: Pair("", "")
        // The first matching rule wins: an admob name containing both レクタングル and バナー becomes
        // AdMobRect, and the appvador rule's empty size word matches any name from that list.
        adTypeRules.forEach {
            if (rule.first == it.targetSdkName && frameId.contains(it.targetSizeName))
                return Pair(it.adType, rule.second)
        }

        // Any name missing from frameMap or matching no rule gets this banner type with an empty
        // frame id.
        return Pair(AdContainerView.AdType.AdgBanner, "")
    }
}
