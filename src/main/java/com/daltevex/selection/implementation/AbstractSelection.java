/*
 * Holds the enabled flag and a list of selection listeners shared by the selection
 * implementations, and delivers change events to those listeners. A listener can be registered
 * strongly or through a wrapper that holds only a weak reference, so a listener that is otherwise
 * unreachable can be garbage collected. Changes to the list are made under a lock on the list
 * itself, and dispatch walks a snapshot of it. A weak wrapper whose referent is gone removes
 * itself the next time an event reaches it.
 */
package com.daltevex.selection.implementation;

import com.daltevex.selection.Selection;
import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SelectionListener;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@link AbstractSelection} provides a skeletal implementation of a selection that manages its enabled state
 * and its listeners.
 */
public abstract class AbstractSelection<E> implements Selection<E> {

    private boolean enabled = true;
    private final List<SelectionListener<E>> listeners = new CopyOnWriteArrayList<>();

    /**
     * Returns the enabled state.
     *
     * @return <code>true</code> if selection is enabled, otherwise <code>false</code>
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the enabled state.
     *
     * @param enabled <code>true</code> if selection is enabled, otherwise <code>false</code>
     */
    protected void setEnabled(boolean enabled){
        // Events fire only on an actual change of the flag; the event carries an empty affected
        // set because no element's membership changes here.
        if (this.enabled!=enabled){
            this.enabled = enabled;
            notifySelectedChanged(new SimpleSelectionEvent<>(this, Collections.<E>emptySet()));
        }
    }

    /**
     * Adds a selection listener.
     *
     * @param listener listener
     */
    @Override
    public void addSelectionListener(SelectionListener<E> listener) {
        synchronized (listeners){
            listeners.add(listener);
        }
    }

    @Override
    public void addWeakSelectionListener(SelectionListener<E> listener) {
        synchronized (listeners){
            // The caller keeps no handle on the wrapper; calling removeSelectionListener with the
            // original listener finds the wrapper by comparing its referent with equals.
            WeakSelectionListener<E> weakListener = new WeakSelectionListener<>(listener);
            listeners.add(weakListener);
        }
    }

    /**
     * Removes a selection listener.
     *
     * @param listener listener
     */
    @Override
    public void removeSelectionListener(SelectionListener<E> listener) {
        //remove in list
        synchronized (listeners){
            // Passing a wrapper itself, as the wrapper does when its referent is gone, removes
            // that exact entry.
            if (listener instanceof WeakSelectionListener){
                boolean b = listeners.remove(listener);
                assert b : listener;
            } else {
                //also remove a weak wrapper whose underlying listener is equal
                SelectionListener<E> li = null;
                // The scan keeps the last matching entry, so only one registration is removed per
                // call even if the same listener was added several times.
                for (SelectionListener<E> l : listeners) {
                    SelectionListener<E> underlying = l;
                    if (l instanceof WeakSelectionListener){
                        underlying = ((WeakSelectionListener) l).getListener();
                    }

                    if (listener.equals(underlying)){
                        li = l;
                    }
                }

                if (li!=null){
                    boolean b = listeners.remove(li);
                    assert b : listener;
                }

            }
        }
    }

    @Override
    public void removeSelectionListeners() {
        synchronized (listeners){
            listeners.clear();
        }
    }

    /**
     * Notifies listeners that the selection has changed.
     */
    protected void notifySelectedChanged(SelectionEvent<E> event) {
        // Iterates the copy-on-write snapshot taken when the loop starts, so listeners added or
        // removed during dispatch take effect from the next event.
        for (SelectionListener listener : listeners) {
            listener.selectionChanged(event);
        }
    }

    private class WeakSelectionListener<E> implements SelectionListener<E>{

        private final WeakReference<SelectionListener<E>> reference;

        public WeakSelectionListener(SelectionListener<E> listener) {
            reference = new WeakReference<>(listener);
        }

        @Override
        public void selectionChanged(SelectionEvent<E> event) {
            SelectionListener<E> listener = getListener();
            if (listener!= null){
                listener.selectionChanged(event);
            } else {
                // Removing during dispatch is allowed because notifySelectedChanged iterates a
                // snapshot.
                AbstractSelection.this.removeSelectionListener((SelectionListener) this);
            }
        }

        private SelectionListener<E> getListener() {
            return reference.get();
        }

        @Override
        public String toString() {
            SelectionListener<E> listener = getListener();
            if (listener != null){
                return "Weak[" + listener + "]";
            } else {
                return super.toString();
            }
        }
    }
}
