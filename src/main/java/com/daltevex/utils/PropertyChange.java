package com.daltevex.utils;

import java.beans.PropertyChangeListener;

/**
 * A bean that reports changes of its properties, all of them or one by name.
 */
public interface PropertyChange {

    /**
     * Notified of a change to any property.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Notified only of changes to the named property.
     */
    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
