/*
 * Base for drawings that always report as active. Listeners are kept in a copy-on-write list, so
 * adding a listener while notifyIDrawingChanged is iterating cannot cause a
 * ConcurrentModificationException.
 */
package com.daltevex.igraphics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractIDrawing implements IDrawing {

    private final List<IDrawingListener> listeners = new CopyOnWriteArrayList<IDrawingListener>();

    protected AbstractIDrawing() {

    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void addIDrawingListener(IDrawingListener listener) {
        listeners.add(listener);
    }

    protected void notifyIDrawingChanged() {
        for (IDrawingListener listener : listeners) {
            listener.iDrawingChanged();
        }
    }

}
