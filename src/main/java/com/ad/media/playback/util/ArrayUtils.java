package com.ad.media.playback.util;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * Index of the last element that is at most key in an ascending array, or -1 when every
     * element is greater (or the array is empty).
     */
    public static int binarySearch(long[] array, long key) {
        int lo = 0;
        int hi = array.length - 1;
        int found = -1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (array[mid] <= key) {
                found = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return found;
    }
}
