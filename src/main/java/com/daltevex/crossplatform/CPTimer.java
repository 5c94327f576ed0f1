package com.daltevex.crossplatform;

/**
 * Fires its listeners once the delay has passed after the last restart.
 */
public interface CPTimer {

    /**
     * Every call starts the delay again, so steady restarts keep the timer from firing.
     */
    void restart();

    void addTimerListener(CPTimerListener listener);
}
