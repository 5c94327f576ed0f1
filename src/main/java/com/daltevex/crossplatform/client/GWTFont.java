/*
 * Stands in as its own native font, so getNativeFont returns this object.
 */
package com.daltevex.crossplatform.client;

import com.daltevex.crossplatform.CPFont;

public class GWTFont implements CPFont<GWTFont> {

    public GWTFont getNativeFont() {
        return this;
    }

}
