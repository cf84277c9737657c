package com.ad.media;

import com.ads.playback.model.creative.AdTemplate;
import com.ads.playback.model.creative.ElementType;
import com.ads.playback.model.creative.TemplateElement;

final class CreativeUtil {
    /**
     * Returns true if any element is HTML. An empty element list gives false.
     */
    static boolean hasHtmlCreative(AdTemplate adTemplate) {
        for (TemplateElement templateElement : adTemplate.elements) {
            if (templateElement.spec.type == ElementType.HTML) {
                return true;
            }
        }
        return false;
    }
}
