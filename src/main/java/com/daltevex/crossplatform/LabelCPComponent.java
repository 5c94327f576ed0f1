/*
 * Toolkit component showing text, whose text and font can be read and replaced.
 */
package com.daltevex.crossplatform;

public interface LabelCPComponent<Component, Font> extends CPComponent<Component> {

    String getText();

    void setText(String text);

    CPFont<Font> getFont();

    void setFont(CPFont<Font> font);
}
