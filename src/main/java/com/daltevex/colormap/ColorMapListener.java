/*
 * Receives a ColorMapEvent each time a colour map's colours change.
 */
package com.daltevex.colormap;

public interface ColorMapListener {

    void colorMapChanged(ColorMapEvent event);
}
