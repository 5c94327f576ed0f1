/*
 * Adapts a JavaFX Label to the cross-platform label interface. Text calls pass straight through to
 * the Label, while the font is kept as its cross-platform wrapper and only its native Font reaches
 * the Label.
 */
package com.daltevex.crossplatform.javafx;

import com.daltevex.crossplatform.CPFont;
import com.daltevex.crossplatform.LabelCPComponent;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.text.Font;

public class JavaFXLabel implements LabelCPComponent<Node, Font> {
  private final Label label;
  /**
   * Null until setFont is first called, so getFont returns null before then.
   */
  private CPFont<Font> font;

  public JavaFXLabel(String text) {
    this.label = new Label(text);
  }

  @Override
  public String getText() {
    return label.getText();
  }

  @Override
  public void setText(String text) {
    label.setText(text);
  }

  @Override
  public CPFont<Font> getFont() {
    return font;
  }

  @Override
  public void setFont(CPFont<Font> font) {
    // The wrapper is stored so getFont can hand it back, while the Label only receives the native
    // Font.
    this.font = font;
    label.setFont(font.getNativeFont());
  }

  @Override
  public Node getNativeComponent() {
    return label;
  }
}
