package com.daltevex.colormap;

/**
 * A colour map whose interval can be changed, telling its listeners.
 */
public interface MutableColorMap<C> extends ColorMap<C> {
}
