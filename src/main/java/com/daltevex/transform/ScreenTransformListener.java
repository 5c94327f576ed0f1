/*
 * Callback told through a ScreenTransformEvent that a transform maps differently.
 */
package com.daltevex.transform;

public interface ScreenTransformListener {

    void transformChanged(ScreenTransformEvent event);
}
