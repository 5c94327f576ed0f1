/*
 * Wraps a JavaFX Font, built from a family name and a size, behind the cross-platform font
 * interface, and returns that same instance on every call.
 */
package com.daltevex.crossplatform.javafx;

import com.daltevex.crossplatform.CPFont;

import javafx.scene.text.Font;

public class JavaFXFont implements CPFont<Font> {
  private final Font font;

  public JavaFXFont(String fontName, int style, int size) {
    this.font = new Font(fontName, size);
  }

  @Override
  public Font getNativeFont() {
    return font;
  }
}
