package com.daltevex.igraphics;

/**
 * Called back with the value of the shape a pick hit.
 */
public interface ICallback<T> {

    /**
     * Called once, with the value of the shape that was hit.
     */
    void callingBack(T value);
}
