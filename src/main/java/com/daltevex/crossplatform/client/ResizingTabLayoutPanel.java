/*
 * A TabLayoutPanel that takes its bar height and unit unchanged and attaches a selection handler
 * to itself while it is built.
 */
package com.daltevex.crossplatform.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.TabLayoutPanel;

public class ResizingTabLayoutPanel extends TabLayoutPanel {

    public ResizingTabLayoutPanel(double barHeight, Style.Unit barUnit) {
        super(barHeight, barUnit);

        // Added after super returns, once the panel can accept handlers.
        addSelectionHandler(new SelectionHandler<Integer>() {
            public void onSelection(SelectionEvent<Integer> integerSelectionEvent) {
            }
        });
    }
}
