package com.daltevex.colormap;

import com.daltevex.igraphics.CPColor;
import com.daltevex.igraphics.CPColorFactory;
import com.daltevex.interval.IntervalEvent;
import com.daltevex.interval.IntervalListener;
import com.daltevex.interval.MutableInterval;
import com.daltevex.palette.MutablePalette;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Spreads the interval over the palette: a number at the interval's start gets the palette's
 * first colour, one at its end the last, and numbers beyond either end the colour of that end.
 * Anything that is not a number, and NaN, gets gray. A change of the interval is a change of the
 * map.
 */
public class SimpleColorMap<C> implements MutableColorMap<C> {

    /**
     * The fields use wildcards so the map can hold them for any C, which is why getColor casts
     * unchecked.
     */
    private final CPColorFactory<?> colorFactory;
    private final MutableInterval interval;
    private final MutablePalette<?> palette;
    /**
     * A copy-on-write list lets a listener add or remove listeners while a notification is
     * running.
     */
    private final List<ColorMapListener> listeners = new CopyOnWriteArrayList<ColorMapListener>();

    public SimpleColorMap(CPColorFactory<?> colorFactory, MutableInterval interval, MutablePalette<?> palette) {
        this.colorFactory = colorFactory;
        this.interval = interval;
        this.palette = palette;
        // The interval keeps a reference to this map through its listener, so the map lives as
        // long as the interval does.
        interval.addIntervalListener(new IntervalListener() {
            @Override
            public void intervalChanged(IntervalEvent event) {
                notifyColorMapChanged();
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public CPColor<C> getColor(Object value) {
        // Checking NaN first stops it from reaching the palette through the clamp below.
        if (!(value instanceof Number) || Double.isNaN(((Number) value).doubleValue())) {
            return (CPColor<C>) colorFactory.getGray();
        }
        // With start 10 and extent 20, the value 15 gives 0.25. With extent 0, any other value
        // gives plus or minus infinity.
        double position = (((Number) value).doubleValue() - interval.getStart()) / interval.getExtent();
        if (Double.isNaN(position)) {
            // A degenerate interval, hit exactly
            position = 0.5;
        }
        // The clamp sends infinities and values outside the interval to the colour at the nearer
        // end.
        return (CPColor<C>) palette.getColor(Math.max(0, Math.min(1, position)));
    }

    @Override
    public MutableInterval getInterval() {
        return interval;
    }

    @Override
    public void addColorMapListener(ColorMapListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeColorMapListener(ColorMapListener listener) {
        listeners.remove(listener);
    }

    protected void notifyColorMapChanged() {
        final ColorMapEvent event = new ColorMapEvent(this);
        // All listeners get the same event, whose source is this map.
        for (ColorMapListener listener : listeners) {
            listener.colorMapChanged(event);
        }
    }
}
