// Stand-in for the Adstir SDK (an ad service, not served by any registry): only the members this app calls.
package com.jalreza.nativead.video;

class AdstirNativeMedia {
    private int width;
    private int height;

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
