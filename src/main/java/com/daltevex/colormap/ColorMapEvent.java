package com.daltevex.colormap;

/**
 * Tells that the colours given out by the source have changed.
 */
public class ColorMapEvent {

    /**
     * The object whose colours changed, such as a colour map or a colour mapping.
     */
    private final Object source;

    public ColorMapEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
