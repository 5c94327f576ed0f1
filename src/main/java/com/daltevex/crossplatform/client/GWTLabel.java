/*
 * Wraps a GWT Label built once from the constructor text and exposes it as the native component.
 */
package com.daltevex.crossplatform.client;

import com.google.gwt.user.client.ui.Label;
import com.daltevex.crossplatform.CPFont;
import com.daltevex.crossplatform.LabelCPComponent;

public class GWTLabel implements LabelCPComponent {

    private final Label label;

    public GWTLabel(String text) {
        label = new Label(text);
    }

    public String getText() {
        return null;
    }

    public void setText(String text) {
    }

    public CPFont<GWTFont> getFont() {
        return null;
    }

    public void setFont(CPFont font) {
    }

    public Label getNativeComponent() {
        return label;
    }

}
