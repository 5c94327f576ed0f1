/*
 * Contract for code that fills a given container with its components.
 */
package com.daltevex.crossplatform;

public interface CPApplicationContext<Component> {
    void setup(CPComponent<Component> container);
}
