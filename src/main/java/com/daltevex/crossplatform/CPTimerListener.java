/*
 * Called by a CPTimer when its delay runs out after a restart.
 */
package com.daltevex.crossplatform;

public interface CPTimerListener {

    void timerTriggered();
}
