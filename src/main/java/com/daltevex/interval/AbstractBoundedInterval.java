/*
 * Listeners live in a copy-on-write list. Notification iterates over a snapshot, while adding,
 * removing and clearing lock the list. Weak registration wraps the listener in a WeakListener that
 * holds only a weak reference; when a notification finds the target collected, the wrapper removes
 * itself. Removing by the original listener unwraps each weak entry to find the matching one.
 */
package com.daltevex.interval;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract class that manages the {@link BoundedIntervalListener}s of a {@link BoundedInterval},
 * including weakly referenced ones.
 */
public abstract class AbstractBoundedInterval extends AbstractMutableInterval implements BoundedInterval {
    /**
     * Copy-on-write lets a WeakListener remove itself during notification without disturbing the
     * loop in progress.
     */
    private final List<BoundedIntervalListener> listeners = new CopyOnWriteArrayList<BoundedIntervalListener>();

    protected AbstractBoundedInterval() {
    }

    @Override
    public void addBoundedIntervalListener(BoundedIntervalListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    @Override
    public void addWeakBoundedIntervalListener(BoundedIntervalListener l) {
        synchronized (listeners) {
            // Only the wrapper is held strongly, so the caller must keep its own reference or the
            // listener is dropped once collected.
            final WeakListener listener = new WeakListener(l);
            listeners.add(listener);
        }
    }

    @Override
    public void removeBoundedIntervalListener(BoundedIntervalListener l) {
        synchronized (listeners) {
            // A wrapper, such as a WeakListener removing itself, is matched by identity because
            // WeakListener does not override equals.
            if (l instanceof WeakListener) {
                final boolean removed = listeners.remove(l);
                assert removed : l;
            } else {
                BoundedIntervalListener listener = null;
                // The loop does not stop at the first match, so if the listener was added more
                // than once, the last matching entry is removed and only one entry goes per call.
                for (final BoundedIntervalListener testListener : listeners) {
                    final BoundedIntervalListener testListener2;
                    if (testListener instanceof WeakListener) {
                        testListener2 = ((WeakListener)testListener).getListener();
                    } else {
                        testListener2 = testListener;
                    }

                    // Weak entries whose target was collected unwrap to null and are compared as
                    // l.equals(null).
                    if (l.equals(testListener2)) {
                        listener = testListener;
                    }
                }
                if (listener != null) {
                    final boolean removed = listeners.remove(listener);
                    assert removed : l;
                }
            }
        }
    }

    @Override
    public void removeBoundedIntervalListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * No lock is taken here; the loop runs over the list's snapshot, so listeners added during
     * notification are not called this round.
     */
    protected void notifyBoundedIntervalChanged(BoundedIntervalEvent intervalEvent) {
        for (final BoundedIntervalListener listener : listeners) {
            listener.boundedIntervalChanged(intervalEvent);
        }
    }

    private class WeakListener implements BoundedIntervalListener {
        private final WeakReference<BoundedIntervalListener> _listenerRef;

        public WeakListener(BoundedIntervalListener listener) {
            _listenerRef = new WeakReference<BoundedIntervalListener>(listener);
        }

        @Override
        public void boundedIntervalChanged(BoundedIntervalEvent intervalEvent) {
            final BoundedIntervalListener listener = getListener();
            if (listener != null) {
                listener.boundedIntervalChanged(intervalEvent);
            } else {
                // The target has been collected, so the wrapper unregisters itself instead of
                // forwarding.
                removeBoundedIntervalListener(this);
            }
        }

        private BoundedIntervalListener getListener() {
            return _listenerRef.get();
        }

        @Override
        public String toString() {
            final BoundedIntervalListener listener = getListener();
            if (listener != null) {
                return "Weak[" + listener + "]";
            } else {
                // Once the target is collected, the wrapper falls back to Object's toString.
                return super.toString();
            }
        }

    }
}
