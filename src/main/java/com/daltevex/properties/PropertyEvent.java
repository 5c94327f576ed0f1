/*
 * Carries a property's value before and after one change.
 */
package com.daltevex.properties;

public interface PropertyEvent<T> {

    T getOldValue();

    T getNewValue();
}
