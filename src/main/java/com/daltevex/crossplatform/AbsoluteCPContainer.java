package com.daltevex.crossplatform;

/**
 * Container whose children are placed at explicit bounds.
 */
public interface AbsoluteCPContainer<Component, Rectangle> extends CPComponent<Component> {

    /**
     * Adds the child without choosing its front-to-back place.
     */
    void addComponent(CPComponent<? extends Component> component);

    /**
     * The index orders the children front to back, as the toolkit understands it.
     */
    void addComponent(CPComponent<? extends Component> component, int index);

    void setBounds(CPComponent<? extends Component> component, CPRectangle<Rectangle> bounds);

    /**
     * Gives back the bounds last set for the child through setBounds.
     */
    CPRectangle<Rectangle> getBounds(CPComponent<Component> component);

    double getWidth();

    double getHeight();
}
