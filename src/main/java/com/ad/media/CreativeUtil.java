/*
 * Checks whether any element of an ad template has HTML content, stopping at the first match and
 * returning false for an empty list; AdController4 uses it to decide whether to build a web-view
 * listener.
 */
package com.ad.media;

import com.ads.media.playback.markup.template.AdTemplate;
import com.ads.media.playback.markup.template.ElementType;
import com.ads.media.playback.markup.template.TemplateElement;

final class CreativeUtil {
    static boolean hasHtmlCreative(AdTemplate adTemplate) {
        for (TemplateElement templateElement : adTemplate.elements) {
            if (templateElement.content.type == ElementType.HTML) {
                return true;
            }
        }
        return false;
    }
}
