package com.ad.media;

/**
 * States of the Moat SDK as MoatLoader found it.
 */
final class MoatState {
    static final int UNINITIALIZED = 0;
    static final int UNAVAILABLE = 1;
    static final int DISABLED = 2;
    static final int READY = 3;
    static final int STARTED = 4;

    private MoatState() {
    }
}
