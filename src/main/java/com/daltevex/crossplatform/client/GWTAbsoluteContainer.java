/*
 * Wraps an AbsolutePanel subclass as a cross-platform container for absolutely placed widgets.
 * Components are added either in plain DOM order or with an explicit z-index, then positioned and
 * sized through setBounds, and getBounds reads the same values back from the panel and widget.
 * When the panel is resized it first asks the optional Layout to place children for the new pixel
 * size, then passes the resize on to every child that can take one.
 */
package com.daltevex.crossplatform.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;
import com.daltevex.crossplatform.AbsoluteCPContainer;
import com.daltevex.crossplatform.CPComponent;
import com.daltevex.crossplatform.CPRectangle;
import com.daltevex.crossplatform.Layout;

public class GWTAbsoluteContainer implements AbsoluteCPContainer<Widget, GWTRectangle> {

    /**
     * The one panel this container owns; it is also what getNativeComponent hands out.
     */
    private ZIndexAbsolutePanel panel;

    public GWTAbsoluteContainer(Layout layout) {
        panel = new ZIndexAbsolutePanel(layout);
    }

    public void addComponent(CPComponent<? extends Widget> component) {
        // Added without a z-index, so stacking follows DOM order and later components cover
        // earlier ones.
        panel.add(component.getNativeComponent());
    }

    /**
     * Adds the component with the given z-index.
     *
     * @param component component
     * @param index lower number is back
     */
    public void addComponent(CPComponent<? extends Widget> component, int index) {
        panel.addWithZIndex(component.getNativeComponent(), index);
    }

    public void setBounds(CPComponent<? extends Widget> component, CPRectangle<GWTRectangle> rectangle) {
        // The widget must already have been added to this panel, since the position is kept by the
        // panel, while the size is set on the widget itself.
        panel.setWidgetPosition(component.getNativeComponent(), rectangle.getNativeRectangle().x, rectangle.getNativeRectangle().y);
        component.getNativeComponent().setPixelSize(rectangle.getNativeRectangle().width, rectangle.getNativeRectangle().height);
    }

    public CPRectangle<GWTRectangle> getBounds(CPComponent<Widget> component) {
        // Offset sizes are measured from the rendered element, so a widget that is not attached or
        // not shown reads back as 0 by 0 even after setBounds.
        return new GWTRectangle(panel.getWidgetLeft(component.getNativeComponent()), panel.getWidgetTop(component.getNativeComponent()), component.getNativeComponent().getOffsetWidth(), component.getNativeComponent().getOffsetHeight());
    }

    public double getWidth() {
        return panel.getOffsetWidth();
    }

    public double getHeight() {
        return panel.getOffsetHeight();
    }

    public Widget getNativeComponent() {
        return panel;
    }

    private static class ZIndexAbsolutePanel extends AbsolutePanel implements RequiresResize {

        /**
         * May be null; onResize then only forwards the resize to children.
         */
        private final Layout layout;

        public ZIndexAbsolutePanel(Layout layout) {
            this.layout = layout;
        }

        public void addWithZIndex(Widget widget, int index) {
            super.add(widget);
            // Set after adding, as an inline style on the widget's own element; two widgets with
            // the same index fall back to DOM order.
            DOM.setIntStyleAttribute(widget.getElement(), "zIndex", index);
        }

        /**
         * Lets the layout, if any, place the children for the new size, then passes the resize on
         * to children that need it.
         */
        public void onResize() {
            if (layout != null) {
                layout.layout(getOffsetWidth(), getOffsetHeight());
            }
            for (Widget child : getChildren()) {
                if (child instanceof RequiresResize) {
                    ((RequiresResize) child).onResize();
                }
            }
        }

    }

}
