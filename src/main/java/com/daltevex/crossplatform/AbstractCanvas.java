/*
 * Gives every canvas a shared property set, with the show-timing flag kept in it as a named
 * property that defaults to false.
 */
package com.daltevex.crossplatform;

import com.daltevex.properties.MutableProperties;
import com.daltevex.properties.MutableProperty;
import com.daltevex.properties.implementation.SimpleProperties;

/**
 * Abstract superclass for any canvas.
 */
public abstract class AbstractCanvas<Component> implements CPCanvas<Component> {

    protected final MutableProperties properties = new SimpleProperties();

    /**
     * Registered under the name "showTiming", so it can also be read and changed through the
     * properties set.
     */
    private MutableProperty<Boolean> timingProperty = properties.addProperty("showTiming", false);

    @Override
    public boolean isShowTiming() {
        return timingProperty.getValue();
    }

    @Override
    public void setShowTiming(boolean showTiming) {
        timingProperty.setValue(showTiming);
    }
}
