/*
 * Records one interval change. Old values are fixed at construction, and new values are filled in
 * after the change by setNewValues, so listeners receive both. Until setNewValues runs, the
 * new-value getters return 0.0.
 */
package com.daltevex.interval;

public class IntervalEvent {
    // The interval's new start
    private double newStart;

    // The interval's new end
    private double newEnd;

    // The interval's new extent
    private double newExtent;

    // The interval's old start
    private final double oldStart;

    // The interval's old end
    private final double oldEnd;

    // The interval's old extent
    private final double oldExtent;

    public IntervalEvent(double oldStart, double oldEnd, double oldExtent) {
        this.oldStart = oldStart;
        this.oldEnd = oldEnd;
        this.oldExtent = oldExtent;
    }

    /**
     * This is package-private, so only classes in this package can supply the new values;
     * ClosedInterval calls it after updating its fields and before notifying.
     */
    void setNewValues(double newStart, double newEnd, double newExtent) {
        this.newStart = newStart;
        this.newEnd = newEnd;
        this.newExtent = newExtent;
    }

    public double getNewStart() {
        return newStart;
    }

    public double getNewEnd() {
        return newEnd;
    }

    public double getNewExtent() {
        return newExtent;
    }

    public double getOldStart() {
        return oldStart;
    }

    public double getOldEnd() {
        return oldEnd;
    }

    public double getOldExtent() {
        return oldExtent;
    }

    @Override
    public String toString() {
        // The labels carry underscore-prefixed names that differ from the field names.
        return "IntervalEvent{" +
                "_newStart=" + newStart +
                ", _newEnd=" + newEnd +
                ", _newExtent=" + newExtent +
                ", _oldStart=" + oldStart +
                ", _oldEnd=" + oldEnd +
                ", _oldExtent=" + oldExtent +
                '}';
    }
}
