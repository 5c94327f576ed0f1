/*
 * Wraps the toolkit's native font type Font behind one shared interface.
 */
package com.daltevex.crossplatform;

public interface CPFont<Font> {

    Font getNativeFont();
}
