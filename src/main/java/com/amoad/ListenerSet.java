package com.amoad;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Listeners in the order they were added, each at most once.
 */
final class ListenerSet<T> {
    final Set<T> elements = new LinkedHashSet<>();

    /** False when the element was already in the set. */
    final synchronized boolean add(T element) {
        return elements.add(element);
    }

    /** False when the element was not in the set. */
    final synchronized boolean remove(T element) {
        return elements.remove(element);
    }

    /**
     * Applies the action to a copy of the elements, so an action may add or remove listeners.
     */
    final void forEach(ElementAction<T> action) {
        List<T> copy;
        synchronized (this) {
            copy = new ArrayList<>(elements);
        }
        for (T element : copy) {
            action.apply(element);
        }
    }

    interface ElementAction<T> {
        void apply(T element);
    }
}
