/*
 * Keeps the listener list for mutable one dimensional transforms. Subclasses call
 * notifyTransformChanged after changing the mapping, and it passes the one event to every
 * registered listener in the order they were added.
 */
package com.daltevex.transform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base for mutable one dimensional screen transforms that manages their listeners.
 */
public abstract class AbstractMutableOneDScreenTransform implements MutableOneDScreenTransform {

    /**
     * Copy-on-write, so a listener may add or remove listeners during a notification without
     * disturbing the loop. Duplicates are kept, so a listener added twice is told twice.
     */
    private final List<ScreenTransformListener> listeners = new CopyOnWriteArrayList<ScreenTransformListener>();

    public void addScreenTransformListener(final ScreenTransformListener listener) {
        listeners.add(listener);
    }

    public void removeScreenTransformListener(final ScreenTransformListener listener) {
        listeners.remove(listener);
    }

    protected void notifyTransformChanged(final ScreenTransformEvent event) {
        for (final ScreenTransformListener listener : listeners) {
            listener.transformChanged(event);
        }
    }
}
