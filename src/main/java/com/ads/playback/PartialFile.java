package com.ads.playback;

import com.ad.media.playback.callback.ChunkCallback;
import com.ad.media.playback.download.DownloadListener;
import com.ad.media.playback.callback.ErrorCallback;
import com.ad.media.playback.download.FullRequest;
import com.ad.media.playback.download.RangeRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread-safe accumulator for a single byte stream.
 * Writers append bytes; readers register for a range or for the whole file.
 */
public final class PartialFile {

    /**
     * Together with prefixed, key is the file's identity for equals, hashCode and getFileName.
     */
    public final String key;
    public final int size;
    private final boolean prefixed;

    /**
     * Public lock; listeners, bytesLoaded, complete and sourceUrl must only be read or changed
     * while holding it.
     */
    public final Object lock = new Object();
    public final List<DownloadListener> listeners = new ArrayList<DownloadListener>();

    /**
     * Public, but reads through isComplete() take the lock.
     */
    public boolean complete;
    private int bytesLoaded;
    private String sourceUrl;

    public PartialFile(String key, boolean prefixed, int size) {
        this.key = key;
        this.prefixed = prefixed;
        this.size = size;
    }

    /**
     * Returns {@code end} if bytes up to {@code end} are already loaded; otherwise registers a
     * request for the range (unless the file is complete) and returns the current bytesLoaded.
     */
    public int awaitRange(int from, int end, ChunkCallback sender, ErrorCallback errorListener) {

        // The error callback here runs while the lock is held, so it must not block or wait on
        // another thread that needs this lock.
        synchronized (lock) {
            // A complete file that is shorter than the requested end is broken
            if (complete) {
                if (bytesLoaded < end) {
                    errorListener.onError(ErrorCode.STORAGE_BROKEN_FILE_ERROR);
                    return bytesLoaded;
                }
                return end;
            }

            // the requested range has already been loaded
            if (end <= bytesLoaded) {
                return end;
            }

            // Register listener to deliver when available
            final RangeRequest listener = new RangeRequest(from, end, sender, errorListener);
            listeners.add(listener);
            return bytesLoaded;
        }
    }

    /** Returns the bytes loaded so far; if nothing is loaded yet, registers a request and returns 0. */
    public int awaitComplete(ChunkCallback sender, ErrorCallback errorListener) {
        synchronized (lock) {

            if (complete) {
                return bytesLoaded;
            }

            // Once any bytes exist, no listener is registered; the caller gets the count and must
            // read what is there.
            if (bytesLoaded > 0) {
                return bytesLoaded;
            }

            // nothing is written yet, send 0
            final FullRequest listener = new FullRequest(sender, errorListener);
            listeners.add(listener);
            return 0;
        }
    }

    /** Called when a chunk of bytes arrives. */
    public void append(byte[] data, int len) {

        final int start;
        final List<DownloadListener> replies = new ArrayList<DownloadListener>();
        // Listeners are collected under the lock and called after it is released, so a callback
        // may call back into this object without deadlock.
        synchronized (lock) {
            // start is this chunk's offset. With 100 bytes loaded and len 50, start is 100 and
            // bytesLoaded becomes 150.
            start = bytesLoaded;
            bytesLoaded = bytesLoaded + len;
            final List<DownloadListener> fulfilled = new ArrayList<DownloadListener>();
            for (final DownloadListener listener : listeners) {
                // Every listener gets the chunk, but only satisfied ones are dropped. A range
                // ending at 120 still receives bytes 100 to 149, then is removed.
                replies.add(listener);
                if (listener.isSatisfiedBy(bytesLoaded)) {
                    fulfilled.add(listener);
                }
            }
            listeners.removeAll(fulfilled);
        }
        for (final DownloadListener listener : replies)
            listener.onData(data, len, start, false);
    }

    /** Called when the full stream has been received. */
    public void markComplete() {

        final int total;
        final List<DownloadListener> replies;
        synchronized (lock) {
            total = bytesLoaded;
            complete = true;
            replies = new ArrayList<DownloadListener>(listeners);
            listeners.clear();
        }
        // Completion is signalled as an empty chunk at offset total with last set. All pending
        // listeners are notified once and cleared.
        byte[] ZERO = new byte[0];
        for (final DownloadListener listener : replies)
            listener.onData(ZERO, 0, total, true);
    }

    /**
     * Overwrites state without notifying or clearing listeners.
     */
    public void reset(String url, boolean isComplete, int loaded) {
        synchronized (lock) {
            sourceUrl = url;
            complete = isComplete;
            bytesLoaded = loaded;
        }
    }


    public int getBytesLoaded() {
        synchronized (lock) {
            return bytesLoaded;
        }
    }

    public String getSourceUrl() {
        synchronized (lock) {return sourceUrl;}
    }

    public boolean isComplete() {
        synchronized (lock) {return complete;}
    }

    public void failListeners(ErrorCode code) {

        final List<DownloadListener> failed;
        synchronized (lock) {
            // Progress drops to zero and completion is cleared. Every pending listener gets
            // onFailed once, outside the lock.
            complete = false;
            bytesLoaded = 0;
            failed = new ArrayList<DownloadListener>(listeners);
            listeners.clear();
        }
        for (final DownloadListener listener : failed)
            listener.onFailed(code);
    }

    public void setSourceUrl(String url) {
        synchronized (lock) {
            sourceUrl = url;
        }
    }

    public String getFileName() {

        final String hash = HashUtil.sha256Base64(key);
        // If hashing is unavailable, non-alphanumerics become underscores, so "a/b" gives "a_b".
        // Different keys can then map to the same name.
        final String safeName = hash != null ? hash : key.replaceAll("[^a-zA-Z0-9]", "_");
        // The "pres." prefix keeps prefixed and plain files with the same key apart.
        return prefixed ? "pres." + safeName : safeName;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        final PartialFile that = (PartialFile) other;
        // Source URL and progress are not part of identity.
        return prefixed == that.prefixed && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + (prefixed ? 1 : 0);
    }
}
