package com.daltevex.properties;

/**
 * A set of named properties.
 */
public interface MutableProperties {

    /**
     * Adds a property with its initial value and returns it.
     */
    <T> MutableProperty<T> addProperty(String name, T value);
}
