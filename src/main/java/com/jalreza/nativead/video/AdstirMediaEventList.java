/*
 * Holds a video's media events as a list, with a cached list of their names used by has(). The
 * cache is rebuilt by updateBelongs and removeEvent but not by put or add, so has() can lag behind
 * the list until updateBelongs runs.
 */
package com.jalreza.nativead.video;

import java.util.ArrayList;
import java.util.Iterator;

class AdstirMediaEventList extends ArrayList<AdstirMediaEvent> {
    private ArrayList<String> belongs = new ArrayList<>();

    void updateBelongs() {
        belongs = new ArrayList<>();
        for(AdstirMediaEvent item : this) {
            belongs.add(item.getName());
        }
    }

    public boolean has(String key) {
        if (belongs == null) {
            return false;
        }
        return belongs.contains(key);
    }

    /**
     * Returns every event with this name in list order, or an empty list when none match.
     */
    public ArrayList<AdstirMediaEvent> get(String targetName) {
        ArrayList<AdstirMediaEvent> ret = new ArrayList<>();
        for (AdstirMediaEvent mediaEvent : this) {
            if (mediaEvent.getName().equals(targetName)) {
                ret.add(mediaEvent);
            }
        }
        return ret;
    }

    /**
     * Removes every event whose name equals the key, then rebuilds the name cache from what
     * remains.
     */
    void removeEvent(Object key) {
        Iterator<AdstirMediaEvent> iterator = iterator();
        AdstirMediaEvent adstirMediaEvent;
        belongs = new ArrayList<>();
        while (iterator.hasNext()) {
            adstirMediaEvent = iterator.next();
            if (adstirMediaEvent.name.equals(key)) {
                iterator.remove();
            }
        }
        updateBelongs();
    }


    public boolean put(AdstirMediaEvent adstirMediaEvent) {
        return add(adstirMediaEvent);
    }
}
