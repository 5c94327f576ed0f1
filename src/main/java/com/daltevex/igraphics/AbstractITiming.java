package com.daltevex.igraphics;

/**
 * Measures how long the work between start and end took, shown as e.g. "Render: 12 ms"; each
 * toolkit draws the text its own way.
 */
public abstract class AbstractITiming {

    private final String text;
    private long startTime;
    private long duration;

    protected AbstractITiming(String text) {
        this.text = text;
    }

    public void start() {
        // Wall-clock time, so a clock change between start and end skews the duration.
        startTime = System.currentTimeMillis();
    }

    public void end() {
        duration = System.currentTimeMillis() - startTime;
    }

    public String getText() {
        // Shows 0 ms until end has been called. Each end measures again from the same start.
        return text + ": " + duration + " ms";
    }
}
