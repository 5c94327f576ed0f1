/*
 * Wraps a JavaFX Pane as an absolutely positioned container. Components are added as child nodes,
 * setBounds places and sizes them from a rectangle, and getBounds reads their bounds within the
 * pane back as integer rectangles. Width and height report the pane's current layout size.
 */
package com.daltevex.crossplatform.javafx;

import com.daltevex.crossplatform.AbsoluteCPContainer;
import com.daltevex.crossplatform.CPComponent;
import com.daltevex.crossplatform.CPRectangle;
import com.daltevex.crossplatform.Layout;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

public class JavaFXAbsoluteContainer implements AbsoluteCPContainer<Node, javafx.scene.shape.Rectangle> {
    private Pane pane;

    public JavaFXAbsoluteContainer(Layout layout) {

        this.pane = new Pane() {

        };
    }

    @Override
    public void addComponent(CPComponent<? extends Node> component) {
        pane.getChildren().add(component.getNativeComponent());
    }

    @Override
    public void addComponent(CPComponent<? extends Node> component, int index) {
        pane.getChildren().add(component.getNativeComponent());
    }

    @Override
    public void setBounds(CPComponent<? extends Node> component, CPRectangle<javafx.scene.shape.Rectangle> cpRectangle) {
        // relocate sets the layout position and resize sets the size, so the node ends up at the
        // given rectangle within the pane.
        component.getNativeComponent().relocate(cpRectangle.getNativeRectangle().getX(), cpRectangle.getNativeRectangle().getY());
        component.getNativeComponent().resize(cpRectangle.getNativeRectangle().getWidth(), cpRectangle.getNativeRectangle().getHeight());
    }

    @Override
    public CPRectangle<javafx.scene.shape.Rectangle> getBounds(CPComponent<Node> component) {
        Bounds b = component.getNativeComponent().getBoundsInParent();
        // The casts truncate toward zero, so bounds starting at 10.7 report 10.
        return new JavaFXRectangle((int) b.getMinX(), (int) b.getMinY(), (int) b.getWidth(), (int) b.getHeight());
    }

    @Override
    public Node getNativeComponent() {
        return pane;
    }

    @Override
    public double getWidth() {
        return pane.getWidth();
    }

    @Override
    public double getHeight() {
        return pane.getHeight();
    }
}
