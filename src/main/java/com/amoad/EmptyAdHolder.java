/*
 * Loader with null context and ids whose load does nothing.
 */
package com.amoad;

final class EmptyAdHolder extends AdLoader {

    @Override
    final void load() {
        // empty
    }

    protected EmptyAdHolder() {
        super(null, null, null);
    }
}
