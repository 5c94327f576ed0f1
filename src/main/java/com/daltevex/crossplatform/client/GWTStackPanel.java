/*
 * Places components in a GWT StackLayoutPanel, one titled section each, with headers measured in
 * EM units.
 */
package com.daltevex.crossplatform.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.StackLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.daltevex.crossplatform.CPComponent;
import com.daltevex.crossplatform.CPTabPanel;

public class GWTStackPanel implements CPTabPanel {

    /**
     * The unit chosen here applies to every header size passed to add below.
     */
    private final ResizingStackLayoutPanel stackPanel = new ResizingStackLayoutPanel(Style.Unit.EM);

    public void addTab(String title, CPComponent component) {
        @SuppressWarnings({"unchecked"})
        Widget nativeComponent = (Widget) component.getNativeComponent();
        // Each header is 2.5 EM tall, for example 40 pixels at a 16 pixel font size.
        stackPanel.add(nativeComponent,title,2.5);
    }

    public StackLayoutPanel getNativeComponent() {
        return stackPanel;
    }

    /**
     * An inner, non-static class, so each instance holds a reference to its enclosing
     * GWTStackPanel.
     */
    public class ResizingStackLayoutPanel extends StackLayoutPanel {

        public ResizingStackLayoutPanel(Style.Unit unit) {
            super(unit);

            addSelectionHandler(new SelectionHandler<Integer>() {
                public void onSelection(SelectionEvent<Integer> integerSelectionEvent) {
                }
            });
        }
    }

}
