package com.daltevex.transform;

/**
 * Tells that a screen transform maps differently now.
 */
public class ScreenTransformEvent {
}
