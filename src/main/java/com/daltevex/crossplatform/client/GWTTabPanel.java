/*
 * Places components in a ResizingTabLayoutPanel, one tab each, with a tab bar 2.5 EM tall.
 */
package com.daltevex.crossplatform.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Widget;
import com.daltevex.crossplatform.CPComponent;
import com.daltevex.crossplatform.CPTabPanel;

public class GWTTabPanel implements CPTabPanel {

    private final ResizingTabLayoutPanel tabPanel;

    public GWTTabPanel() {
        tabPanel = new ResizingTabLayoutPanel(2.5, Style.Unit.EM);
    }

    public void addTab(String title, CPComponent component) {
        @SuppressWarnings({"unchecked"})
        Widget nativeComponent = (Widget) component.getNativeComponent();
        tabPanel.add(nativeComponent, title);
    }

    public ResizingTabLayoutPanel getNativeComponent() {
        return tabPanel;
    }

}
