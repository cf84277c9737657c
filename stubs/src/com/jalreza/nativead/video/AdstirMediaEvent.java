// Stand-in for the Adstir SDK (an ad service, not served by any registry): only the members this app calls.
package com.jalreza.nativead.video;

class AdstirMediaEvent {
    String name;

    String getName() {
        return name;
    }
}
