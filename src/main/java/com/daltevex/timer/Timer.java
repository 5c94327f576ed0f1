package com.daltevex.timer;

/**
 * Timer meant to run on its own thread, controlled through restart and stop.
 */
public interface Timer extends Runnable {

    /**
     * Resets this timer.
     */
    void restart();

    /**
     * Adds a listener.
     */
    void addActionListener(TimerListner listner);

    /**
     * Removes a listener.
     */
    void removeActionListener(TimerListner listner);

    /**
     * Ends the run loop once its current cycle finishes.
     */
    void stop();

    boolean isScheduled();

    /**
     * An event listener, similar to Swing's ActionListener, but independent from the Swing framework.
     */
    public interface TimerListner {

        public void timerTriggered();
    }
}
