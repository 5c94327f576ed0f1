package com.daltevex.filter;

/**
 * An abstract mutable filter has the ability to set the enabled flag.
 *
 */
public abstract class AbstractMutableFilter<E> extends AbstractFilter<E> implements MutableFilter<E> {

    @Override
    public void setEnabled(boolean enabled) {
        // Clearing before disabling matters: clearFilter does nothing once the filter is disabled.
        if (!enabled && isActive()) {
            // If disabling, clear the filter
            clearFilter();
        }
        super.setEnabled(enabled);
    }
}
