/*
 * Holds a java.awt.Font built once from a name, style and size, and returns that same Font on
 * every call.
 */
package com.daltevex.crossplatform.swing;

import com.daltevex.crossplatform.CPFont;

import java.awt.Font;

public class SwingFont implements CPFont<Font> {
    private final Font font;

    public SwingFont(String fontName, int style, int size) {
        font = new Font(fontName, style, size);
    }

    @Override
    public Font getNativeFont() {
        return font;
    }
}
