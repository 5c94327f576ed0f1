/*
 * Called, with no arguments, when a drawing it listens to changes.
 */
package com.daltevex.igraphics;

public interface IDrawingListener {

    void iDrawingChanged();
}
