/*
 * Holds pacing data in two maps keyed by creative id: next allowed times set through put(String,
 * String) and blocked spans set through put(String, List). nextAllowedTime merges the two for one
 * creative. setJson rebuilds both maps from the text that toString writes, and setTracks prunes
 * ids that are no longer tracked. Every public method is synchronized on the instance, so the maps
 * are only touched under that one lock.
 */
package com.ad.media.playback.meta;

import com.ad.media.playback.log.LogSink;
import com.ads.media.playback.markup.MetaData;
import com.ads.media.playback.markup.RangeListener;
import com.ads.media.playback.markup.VideoConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the pacing data in memory. The stored form is one CSV line per entry: "t,key,timeMs" for
 * a next allowed time and "r,key,startMs,endMs" for a blocked span.
 */
public final class DefaultMetaData implements MetaData {
    private final LogSink log;
    private final Map<String, Long> allowedTimes = new HashMap<String, Long>();
    private final Map<String, List<RangeListener>> ranges = new HashMap<String, List<RangeListener>>();

    public DefaultMetaData(LogSink log) {
        this.log = log;
    }

    @Override
    public synchronized void put(String key, String value) {
        try {
            // value is trimmed first, so " 5000 " parses; a null or non-numeric value is only
            // logged, and any earlier time for key stays.
            allowedTimes.put(key, Long.parseLong(value.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            log.log("metadata: bad time for " + key + ": " + value);
        }
    }

    @Override
    public synchronized void put(String key, List<RangeListener> value) {
        // The list is copied, so later changes to the caller's list leave the stored spans alone;
        // any earlier spans for key are replaced.
        ranges.put(key, new ArrayList<RangeListener>(value));
    }

    @Override
    public synchronized Long nextAllowedTime(VideoConfig videoConfig) {
        String key = videoConfig.getId();
        Long result = allowedTimes.get(key);
        List<RangeListener> blocked = ranges.get(key);
        if (blocked != null) {
            long now = System.currentTimeMillis();
            for (RangeListener range : blocked) {
                // A span counts only while now lies inside it, and it wins only when it ends later
                // than the stored time. With stored 100 and span [50, 300), now 120 gives 300, but
                // at now 300 the span is over and 100 is returned.
                if (range.startMs <= now && now < range.endMs && (result == null || result < range.endMs)) {
                    result = range.endMs;
                }
            }
        }
        return result;
    }

    @Override
    public synchronized void setJson(String stored) {
        // Clearing first makes setJson replace rather than merge, so a key with no line in stored
        // loses its data.
        allowedTimes.clear();
        ranges.clear();
        for (String line : stored.split("\n")) {
            if (line.isEmpty()) continue;
            // A line with the wrong field count, such as "t,key" with two fields, falls through to
            // the skip branch.
            String[] parts = line.split(",");
            try {
                if (parts.length == 3 && parts[0].equals("t")) {
                    allowedTimes.put(parts[1], Long.parseLong(parts[2]));
                } else if (parts.length == 4 && parts[0].equals("r")) {
                    // Several r lines with the same key gather into one list, in the order they
                    // appear.
                    List<RangeListener> list = ranges.get(parts[1]);
                    if (list == null) {
                        list = new ArrayList<RangeListener>();
                        ranges.put(parts[1], list);
                    }
                    list.add(new RangeListener(Long.parseLong(parts[2]), Long.parseLong(parts[3])));
                } else {
                    log.log("metadata: skipped line " + line);
                }
            } catch (NumberFormatException e) {
                log.log("metadata: skipped line " + line);
            }
        }
    }

    @Override
    public synchronized void setTracks(Collection<VideoConfig> tracks) {
        Set<String> keys = new HashSet<String>();
        for (VideoConfig track : tracks) {
            keys.add(track.getId());
        }
        // retainAll on the key views removes entries from the maps themselves, so an empty tracks
        // collection clears both.
        allowedTimes.keySet().retainAll(keys);
        ranges.keySet().retainAll(keys);
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        // All t lines come before the r lines, with one r line per span and each line ending in a
        // newline, which is the form setJson reads back.
        for (Map.Entry<String, Long> entry : allowedTimes.entrySet()) {
            sb.append("t,").append(entry.getKey()).append(',').append(entry.getValue()).append('\n');
        }
        for (Map.Entry<String, List<RangeListener>> entry : ranges.entrySet()) {
            for (RangeListener range : entry.getValue()) {
                sb.append("r,").append(entry.getKey()).append(',').append(range.startMs).append(',')
                        .append(range.endMs).append('\n');
            }
        }
        return sb.toString();
    }
}
