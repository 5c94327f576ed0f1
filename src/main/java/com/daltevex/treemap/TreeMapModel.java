/*
 * Holds a tree's settings and change listeners. Subclasses supply getRoot and call
 * fireModelChanged when the tree is replaced. That call gives one ChangeEvent, whose source is
 * this model, to each listener in the order they were added.
 */
package com.daltevex.treemap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The tree a treemap shows, with its settings. Change listeners hear when the tree is replaced.
 */
public abstract class TreeMapModel<N extends AbstractTreeMapNode> {

    private final TreeMapSettings settings;
    /**
     * Copy-on-write, so listeners may be added or removed during a notification.
     */
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

    protected TreeMapModel(TreeMapSettings settings) {
        this.settings = settings;
    }

    public TreeMapSettings getSettings() {
        return settings;
    }

    public abstract N getRoot();

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    protected void fireModelChanged() {
        final ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listeners) {
            listener.stateChanged(event);
        }
    }
}
