/*
 * Draws its timing text in red at x 5, with the baseline offset pixels above the given height.
 */
package com.daltevex.igraphics.gwt;

import com.google.gwt.canvas.dom.client.Context2d;
import com.daltevex.igraphics.AbstractITiming;

public class GWTTiming extends AbstractITiming {

    public GWTTiming(String text) {
        super(text);
    }

    public void draw(Context2d context, int x, int height, int offset) {
        context.setFillStyle("red");
        context.fillText(getText(), 5, height - offset);
    }
}
