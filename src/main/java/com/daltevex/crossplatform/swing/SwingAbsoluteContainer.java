/*
 * Wraps a Swing JPanel with no layout manager, so cross-platform components can be placed at
 * explicit pixel positions. Components are added as their native JComponent, and their positions
 * come from setBounds, which passes the native java.awt.Rectangle straight to the child. A child
 * that never gets bounds keeps Swing's default size of zero and does not show.
 */
package com.daltevex.crossplatform.swing;

import com.daltevex.crossplatform.AbsoluteCPContainer;
import com.daltevex.crossplatform.CPComponent;
import com.daltevex.crossplatform.CPRectangle;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwingAbsoluteContainer implements AbsoluteCPContainer<JComponent, Rectangle> {
    private JPanel panel = new JPanel();

    public SwingAbsoluteContainer() {
        // A null layout is what makes setBounds decide where children go; with a layout manager,
        // the positions would be overwritten at the next validation.
        panel.setLayout(null);
    }

    @Override
    public void addComponent(CPComponent<? extends JComponent> component) {
        panel.add(component.getNativeComponent());
    }

    @Override
    public void addComponent(CPComponent<? extends JComponent> component, int layer) {
        panel.add(component.getNativeComponent());
        // In Swing, z-order index 0 is painted on top, so a lower layer number puts the child
        // above children with higher numbers. The index must be within the panel's current child
        // count, or setComponentZOrder throws.
        panel.setComponentZOrder(component.getNativeComponent(), layer);
    }

    @Override
    public void setBounds(CPComponent<? extends JComponent> component, CPRectangle<Rectangle> bounds) {
        component.getNativeComponent().setBounds(bounds.getNativeRectangle());
    }

    @Override
    public CPRectangle<Rectangle> getBounds(CPComponent<JComponent> absoluteContainer) {
        return null;
    }

    @Override
    public JComponent getNativeComponent() {
        return panel;
    }

    @Override
    public double getWidth() {
        return panel.getWidth();
    }

    @Override
    public double getHeight() {
        return panel.getHeight();
    }
}
