/*
 * A pair whose two final fields are set once, made only through the static of factory.
 */
package com.ad.media.playback.util;

public final class Tuple<A, B> {
    public final A first;
    public final B second;

    private Tuple(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Tuple<A, B> of(A first, B second) {
        return new Tuple<A, B>(first, second);
    }
}
