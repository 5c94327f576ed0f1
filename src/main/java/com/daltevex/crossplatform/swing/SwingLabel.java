/*
 * Wraps a JLabel for text display and passes text straight through to it. The CPFont given to
 * setFont is kept, so getFont returns that wrapper while the label gets the native Font. Before
 * any setFont call, getFont returns null even though the label has its own default font.
 */
package com.daltevex.crossplatform.swing;

import com.daltevex.crossplatform.CPFont;
import com.daltevex.crossplatform.LabelCPComponent;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class SwingLabel implements LabelCPComponent<JComponent, Font> {
    private final JLabel label;
    private CPFont<Font> font;

    public SwingLabel(String text) {
        label = new JLabel(text);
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
        this.font = font;
        label.setFont(font.getNativeFont());
    }

    @Override
    public JComponent getNativeComponent() {
        return label;
    }
}
