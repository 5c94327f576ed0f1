/*
 * Called after a property's value has changed, with both values.
 */
package com.daltevex.properties;

public interface PropertyListener<T> {

    void propertyChanged(PropertyEvent<T> event);
}
