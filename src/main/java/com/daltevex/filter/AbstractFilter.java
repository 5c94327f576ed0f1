/*
 * Holds a filter's enabled flag and its listeners, and sends filter events to them. Listeners are
 * kept strongly or wrapped in a weak reference. A weak wrapper whose listener has been collected
 * removes itself the next time an event reaches it. The copy-on-write list lets notification
 * iterate a snapshot, so removal during delivery does not disturb the loop.
 */
package com.daltevex.filter;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An abstract filter keeps track of the registered filter listeners and fires
 * new filter events.
 *
 */
public abstract class AbstractFilter<E> implements Filter<E> {

    private boolean enabled = true;

    private final List<FilterListener<E>> listeners;

    public AbstractFilter() {
        this.listeners = new CopyOnWriteArrayList<FilterListener<E>>();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only stores the flag; no event is sent when it changes.
     */
    protected void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
        }
    }

    @Override
    public void addFilterListener(FilterListener<E> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void addWeakFilterListener(FilterListener<E> listener) {
        synchronized (listeners) {
            listeners.add(new WeakFilterListener<E>(listener));
        }
    }

    @Override
    public void removeFilterListener(FilterListener<E> listener) {
        synchronized (listeners) {
            // A wrapper is removed by identity, which is the path a collected weak wrapper takes
            // when it removes itself.
            if (listener instanceof WeakFilterListener) {
                final boolean remove = listeners.remove(listener);
                assert remove : listener;
            } else {
                // Is this listener stored weakly?
                FilterListener<E> ref = null;
                // Matches the listener either directly or through a weak wrapper; if it was added
                // more than once, only the last matching entry is removed.
                for (FilterListener<E> filterListener : listeners) {
                    FilterListener<E> fl;
                    if (filterListener instanceof WeakFilterListener) {
                        fl = ((WeakFilterListener) filterListener).getListener();
                    } else {
                        fl = filterListener;
                    }
                    if (listener.equals(fl)) {
                        ref = filterListener;
                    }
                }
                if (ref != null) {
                    final boolean remove = listeners.remove(ref);
                    assert remove : listener;
                }
            }
        }
    }

    @Override
    public void removeFilterListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Not synchronized: the copy-on-write list iterates a snapshot taken when the loop starts, so
     * listeners added during delivery miss this event.
     */
    protected void notifyFilteredChanged(FilterEvent<E> evt) {
        for (FilterListener<E> listener : listeners) {
            listener.filterChanged(evt);
        }
    }

    private class WeakFilterListener<E> implements FilterListener<E> {

        private final WeakReference<FilterListener<E>> listenerRef;

        public WeakFilterListener(FilterListener<E> listener) {
            this.listenerRef = new WeakReference<FilterListener<E>>(listener);
        }

        @Override
        public void filterChanged(FilterEvent evt) {
            final FilterListener<E> listener = getListener();
            if (listener != null) {
                listener.filterChanged(evt);
            } else {
                // The listener has been garbage collected, so the wrapper drops itself and this
                // event goes nowhere.
                AbstractFilter.this.removeFilterListener((FilterListener) this);
            }
        }

        public FilterListener<E> getListener() {
            return listenerRef.get();
        }
    }
}
