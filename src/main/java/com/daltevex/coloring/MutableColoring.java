/*
 * Coloring that can also be changed, element by element, through setColor.
 */
package com.daltevex.coloring;

import com.daltevex.igraphics.CPColor;

public interface MutableColoring<C, E> extends Coloring<C, E> {

    void setColor(E element, CPColor<C> color);
}
