/*
 * Container that shows each component as a tab with an icon.
 */
package com.daltevex.crossplatform;

public interface CPTabPanel<Component> extends CPComponent<Component> {

    void addTab(String iconUrl, CPComponent<Component> component);
}
