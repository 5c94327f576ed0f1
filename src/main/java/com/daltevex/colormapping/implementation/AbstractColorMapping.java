/*
 * Keeps the colour-map listeners of a colour mapping. When a subclass calls
 * notifyColormappingChanged, it sends each listener one ColorMapEvent whose source is the mapping.
 */
package com.daltevex.colormapping.implementation;

import com.daltevex.colormap.ColorMapEvent;
import com.daltevex.colormap.ColorMapListener;
import com.daltevex.colormapping.MutableColorMapping;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the colours of the mapping change, as a colour map would.
 */
public abstract class AbstractColorMapping<Color, R, C> implements MutableColorMapping<Color, R, C> {

    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without
     * upsetting the loop.
     */
    private final List<ColorMapListener> listeners = new CopyOnWriteArrayList<ColorMapListener>();

    public void addColorMapListener(ColorMapListener listener) {
        listeners.add(listener);
    }

    public void removeColorMapListener(ColorMapListener listener) {
        listeners.remove(listener);
    }

    protected void notifyColormappingChanged() {
        final ColorMapEvent event = new ColorMapEvent(this);
        for (ColorMapListener listener : listeners) {
            listener.colorMapChanged(event);
        }
    }
}
