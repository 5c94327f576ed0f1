/*
 * A mutable interval that stores start, end and extent and keeps end equal to start plus extent
 * through every setter. Each setter records the old values in an IntervalEvent, updates the
 * fields, fills in the new values and notifies listeners, but only when a value actually changed.
 * Containment includes both endpoints.
 */
package com.daltevex.interval;

public class ClosedInterval extends AbstractMutableInterval {
    // The interval's start
    double start;

    // The interval's end
    double end;

    // The interval's extent
    double extent;

    /**
     * A negative extent gives an inverted interval; for example, (10, -4) ends at 6 and isInverted
     * returns true.
     */
    public ClosedInterval(double start, double extent) {
        this.start = start;
        this.extent = extent;
        this.end = this.start + this.extent;
    }

    @Override
    public void setStart(double start) {
        // The end stays fixed and the extent is recomputed; start 2 with end 10 becomes extent 6
        // after setStart(4).
        if (this.start != start) {
            final IntervalEvent event = new IntervalEvent(this.start, end, extent);
            this.start = start;
            this.extent = end - this.start;
            event.setNewValues(this.start, end, extent);
            notifyIntervalChanged(event);
        }
    }

    @Override
    public void setEnd(double end) {
        // The start stays fixed and the extent follows the new end.
        if (this.end != end) {
            final IntervalEvent event = new IntervalEvent(start, this.end, extent);
            this.end = end;
            this.extent = this.end - start;
            event.setNewValues(start, this.end, extent);
            notifyIntervalChanged(event);
        }
    }

    @Override
    public void setExtent(double extent) {
        // The start stays fixed and the end moves with the new extent.
        if (this.extent != extent) {
            final IntervalEvent event = new IntervalEvent(start, end, this.extent);
            this.extent = extent;
            this.end = start + extent;
            event.setNewValues(start, end, this.extent);
            notifyIntervalChanged(event);
        }
    }

    @Override
    public void setValue(double value, double extent) {
        // The start and extent are both replaced, the end is derived from them, and only one event
        // is sent.
        if (this.start != value || this.extent != extent) {
            final IntervalEvent event = new IntervalEvent(this.start, end, this.extent);
            this.start = value;
            this.extent = extent;
            this.end = this.start + extent;
            event.setNewValues(this.start, end, this.extent);
            notifyIntervalChanged(event);
        }
    }

    @Override
    public double getStart() {
        return start;
    }

    @Override
    public double getEnd() {
        return end;
    }

    @Override
    public double getExtent() {
        return extent;
    }

    @Override
    public boolean contains(double value) {
        // Both bounds are inclusive; for an inverted interval no value satisfies both tests.
        return (start <= value) && (end >= value);
    }

    @Override
    public boolean contains(double start, double end) {
        return contains(start) && contains(end);
    }

    @Override
    public boolean contains(Interval interval) {
        return contains(interval.getStart()) && contains(interval.getEnd());
    }

    @Override
    public boolean overlaps(double start, double end) {
        // Overlap holds if either given endpoint lies inside, or if the given range spans this
        // one. For example, this [2, 10] and overlaps(0, 12) is true only through the third test.
        return contains(start) || contains(end) || (start <= this.start && end >= this.end);
    }

    @Override
    public boolean overlaps(Interval interval) {
        return overlaps(interval.getStart(), interval.getEnd());
    }

    @Override
    public boolean isInverted() {
        return end < start;
    }

    @Override
    public boolean isDegenerate() {
        // The extent is compared exactly, so a tiny floating-point residue counts as
        // non-degenerate.
        return extent == 0;
    }

    @Override
    public String toString() {
        return "ClosedInterval{" +
                "start=" + start +
                ", end=" + end +
                ", extent=" + extent +
                '}';
    }

}
