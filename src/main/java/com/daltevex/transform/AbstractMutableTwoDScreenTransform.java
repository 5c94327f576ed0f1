/*
 * Keeps the listener list for a mutable 2D screen transform and broadcasts change events to it,
 * holding each listener either strongly or through a weak wrapper. A weak wrapper forwards events
 * while its target is alive. At the first notification after the target has been
 * garbage-collected, it removes itself from the list. Subclasses report changes through
 * notifyTransformChanged.
 */
package com.daltevex.transform;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractMutableTwoDScreenTransform implements MutableTwoDScreenTransform {

    private final List<ScreenTransformListener> listeners;

    protected AbstractMutableTwoDScreenTransform() {
        // A copy-on-write list lets notification iterate a snapshot, so a wrapper removing itself
        // mid-broadcast does not disturb the loop.
        listeners = new CopyOnWriteArrayList<ScreenTransformListener>();
    }

    public void addScreenTransformListener(final ScreenTransformListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void addWeakScreenTransformListener(final ScreenTransformListener listener) {
        synchronized (listeners) {
            // Weak Reference
            final WeakScreenTransformListener weakListener = new WeakScreenTransformListener(listener);

            listeners.add(weakListener);
        }
    }

    public void removeScreenTransformListener(final ScreenTransformListener listener) {
        synchronized (listeners) {
            // Only the private wrapper type takes this branch, which is how a dead wrapper removes
            // itself by identity.
            if (listener instanceof WeakScreenTransformListener) {
                final boolean result = listeners.remove(listener);
                assert result:listener;

            } else {
                ScreenTransformListener weakListenerToRemove = null;
                // Unwraps weak entries and compares their targets with equals; the loop does not
                // stop at a match, so with duplicates only the last matching entry is removed and
                // the rest stay.
                for (final ScreenTransformListener weakCandidate : listeners) {
                    final ScreenTransformListener candidate;
                    if (weakCandidate instanceof WeakScreenTransformListener) {
                        candidate = ((WeakScreenTransformListener) weakCandidate).getListener();
                    } else {
                        candidate = weakCandidate;
                    }
                    if (listener.equals(candidate)) {
                        weakListenerToRemove = weakCandidate;
                    }
                }
                if (weakListenerToRemove != null) {
                    final boolean result = listeners.remove(weakListenerToRemove);
                    assert result:listener;
                }
            }
        }
    }

    public void removeScreenTransformListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    protected void notifyTransformChanged(final ScreenTransformEvent event) {
        for (final ScreenTransformListener listener : listeners) {
            listener.transformChanged(event);
        }
    }

    /**
     * Non-static so it can call the outer removeScreenTransformListener; it holds no strong
     * reference to its target, so registering weakly does not keep the target alive.
     */
    private class WeakScreenTransformListener implements ScreenTransformListener {

        private final WeakReference<ScreenTransformListener> listenerRef;

        public WeakScreenTransformListener(final ScreenTransformListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        public void transformChanged(final ScreenTransformEvent event) {
            final ScreenTransformListener listener = getListener();
            if (listener != null) {
                listener.transformChanged(event);
            } else {
                removeScreenTransformListener(this);
            }
        }

        private ScreenTransformListener getListener() {
            return listenerRef.get();
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();

            final ScreenTransformListener listener = getListener();
            if (listener != null) {
                sb.append("Weak[").append(listener).append("]");
            } else {
                // Once the target is collected, only the default Object form is left to print.
                sb.append(super.toString());
            }

            return sb.toString();
        }
    }
}
