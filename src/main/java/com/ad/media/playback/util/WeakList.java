package com.ad.media.playback.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Weakly held items. The owner prunes cleared references and may replace the list.
 */
public final class WeakList<T> {
    public List<WeakReference<T>> references = new ArrayList<WeakReference<T>>();
}
