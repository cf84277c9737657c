/*
 * Deletes stored files that no live playback item still refers to. removeStaleFiles collects the
 * file names of the PartialFile values the WeakRegistry currently holds and keeps only the given
 * names missing from that set. For each remaining name it clears that name's frequency caps and
 * then deletes the file and its marker through Storage.
 */
package com.ad.media;

import com.ads.playback.PartialFile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class ExpiredFileCleaner {
    final Storage storage;
    final WeakRegistry itemStore;
    private final FrequencyCapStore remover;

    final void removeStaleFiles(Collection<String> fileNames) {
        Collection liveFiles = this.itemStore.liveValues();
        Set liveNames = new HashSet();
        Iterator liveIterator = liveFiles.iterator();
        while (liveIterator.hasNext()) {
            liveNames.add(((PartialFile) liveIterator.next()).getFileName());
        }
        // Collecting into a set drops duplicate input names, so each stale name is cleared and
        // deleted once. Names of live items are never touched.
        HashSet staleNames = new HashSet();
        for (String name : fileNames) {
            if (!liveNames.contains(name)) {
                staleNames.add(name);
            }
        }
        Iterator staleIterator = staleNames.iterator();
        while (staleIterator.hasNext()) {
            String fileName = (String) staleIterator.next();
            this.remover.removeCapsFor(fileName);
            this.storage.deleteEntry(fileName);
        }
    }

    ExpiredFileCleaner(Storage storage, WeakRegistry weakRegistry, FrequencyCapStore frequencyCapStore) {
        this.storage = storage;
        this.itemStore = weakRegistry;
        this.remover = frequencyCapStore;
    }
}
