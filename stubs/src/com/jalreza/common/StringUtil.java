// Stand-in for the Adstir SDK (an ad service, not served by any registry): only the members this app calls.
package com.jalreza.common;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
