/*
 * Callback that arranges contents for a given pixel width and height.
 */
package com.daltevex.crossplatform;

public interface Layout {
    void layout(int width, int height);
}
