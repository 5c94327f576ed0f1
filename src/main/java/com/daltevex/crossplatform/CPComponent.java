/*
 * Gives access to the toolkit's own widget behind a wrapper.
 */
package com.daltevex.crossplatform;

public interface CPComponent<Component> {
    Component getNativeComponent();
}
