/*
 * Container that lays out added components side by side.
 */
package com.daltevex.crossplatform;

public interface CPHorizontalPanel<Component> extends CPComponent<Component> {
    void add(CPComponent<Component> component);
}
