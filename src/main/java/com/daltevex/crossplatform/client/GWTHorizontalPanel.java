/*
 * Lays children out side by side inside a FlowPanel: each added widget is stretched to the panel's
 * full height and floated left, so widgets appear left to right in the order they are added.
 */
package com.daltevex.crossplatform.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;
import com.daltevex.crossplatform.CPComponent;
import com.daltevex.crossplatform.CPHorizontalPanel;

public class GWTHorizontalPanel implements CPHorizontalPanel<Widget> {

    private final FlowPanel panel = new FlowPanel();

    public void add(CPComponent<Widget> component) {
        Widget nativeComponent = component.getNativeComponent();
        // Changes the passed widget's own style, which stays in effect if it is later moved
        // elsewhere.
        nativeComponent.setHeight("100%");
        nativeComponent.getElement().getStyle().setFloat(Style.Float.LEFT);
        panel.add(nativeComponent);
    }

    public Widget getNativeComponent() {
        return panel;
    }

}
