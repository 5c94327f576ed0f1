/*
 * Keeps a second listener list, for single-selection listeners, on top of the general one
 * inherited from AbstractSelection, and sends each single-selection change to both. Subclasses
 * build a SingleSelectionEvent and pass it to notifySingleSelectedChanged, which calls the
 * single-selection listeners first and then the general selection listeners. Adding and removing
 * lock the list, so the search and the removal happen as one step, while notification iterates
 * without the lock. Disabling clears the selection before the enabled flag changes.
 */
package com.daltevex.selection.implementation;

import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.SelectionListener;
import com.daltevex.selection.SingleSelectionListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract implementation of a mutable single selection.
 */
public abstract class AbstractMutableSingleSelection<E> extends AbstractMutableSelection<E> implements MutableSingleSelection<E> {

    /**
     * A copy-on-write list lets notification walk a snapshot, so a listener that removes itself or
     * another listener during dispatch does not disturb the loop.
     */
    private final List<SingleSelectionListener<E>> listeners = new CopyOnWriteArrayList<>();

    /**
     * Adds a single selection listener.
     *
     * @param listener listener
     */
    @Override
    public void addSingleSelectionListener(SingleSelectionListener<E> listener) {
        synchronized (listeners){
            listeners.add(listener);
        }
    }

    /**
     * Removes a single selection listener.
     *
     * @param listener listener
     */
    @Override
    public void removeSingleSelectionListener(SingleSelectionListener<E> listener) {
        // Only one entry is removed per call; when several entries match, the last one found in
        // iteration order is removed.
        synchronized (listeners){
            //can be weak 
            if (listener instanceof WeakSingleSelectionListener){
                boolean removed = listeners.remove(listener);
                assert removed : listener;
            } else {
                //also remove a weak wrapper whose underlying listener is equal
                SingleSelectionListener<E> l2 = null;
                for (SingleSelectionListener<E> l : listeners) {
                    SingleSelectionListener<E> underlying = l;
                    if (l instanceof WeakSingleSelectionListener){
                        underlying = ((WeakSingleSelectionListener) l).getListener();
                    }

                    if (listener.equals(underlying)){
                        l2 = l;
                    }
                }

                if (l2!=null){
                    boolean b = listeners.remove(l2);
                    assert b : listener;
                }

            }
        }
    }

    /**
     * Notifies listeners that the selection has changed.
     */
    protected void notifySingleSelectedChanged(SingleSelectionEvent<E> event) {
        for (SingleSelectionListener listener : listeners) {
            listener.selectionChanged(event);
        }
        // General selection listeners receive the same event after all single-selection listeners
        // have run.
        super.notifySelectedChanged(event);
    }

    /**
     * Sets the enabled state. Disabling clears the selection.
     *
     * @param enabled <code>true</code> if selection is enabled, otherwise <code>false</code>
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Clearing runs while the flag is still true, because the clearSelection methods of the
        // subclasses here only act when isEnabled returns true; flipping the flag first would
        // leave the old element selected.
        if (!enabled) {
            clearSelection();
        }
        super.setEnabled(enabled);
    }

    private class WeakSingleSelectionListener<E> implements SingleSelectionListener<E>{

        private WeakReference<SingleSelectionListener<E>> reference; 
        AbstractMutableSingleSelection owner;
        
        @Override
        public void selectionChanged(SingleSelectionEvent<E> event) {
            // Forwards to the wrapped listener while it is still reachable; once the referent has
            // been collected, the wrapper asks its owner to drop it.
            SingleSelectionListener<E> listener = getListener();
            if (listener!=null){
                listener.selectionChanged(event);
            } else {
                owner.removeSelectionListener((SelectionListener) this);
            }
        }

        private SingleSelectionListener<E> getListener() {
            return reference.get();
        }

        @Override
        public String toString() {
            SingleSelectionListener<E> listener = getListener();
            if (listener!=null){
                return "Weak[" + listener + "]";
            } else {
                return super.toString();
            }
        }
    }
}
