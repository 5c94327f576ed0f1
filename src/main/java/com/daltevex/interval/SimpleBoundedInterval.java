package com.daltevex.interval;

/**
 * Bounds an interval between a minimum and a maximum: every change is clamped into the bounds and
 * then made on the wrapped interval, whose changes are passed on to this interval's listeners. A
 * slider can so move, say, the interval of a color map without leaving the data's range.
 */
public class SimpleBoundedInterval extends AbstractBoundedInterval implements MutableBoundedInterval {

    private final MutableInterval interval;
    private double minimum;
    private double maximum;

    /**
     * Passes on every change of the wrapped interval as it is, including changes made on it
     * directly.
     */
    private final IntervalListener intervalListener = new IntervalListener() {
        @Override
        public void intervalChanged(IntervalEvent event) {
            notifyIntervalChanged(event);
        }
    };

    /**
     * The current value is not clamped here; only later changes go through the bounds.
     */
    public SimpleBoundedInterval(MutableInterval interval, double minimum, double maximum) {
        this.interval = interval;
        this.minimum = minimum;
        this.maximum = maximum;
        // Registered once and never removed, so the wrapped interval keeps this one reachable.
        interval.addIntervalListener(intervalListener);
    }

    /**
     * New bounds fire a bounded interval event, then the value is clamped into them.
     */
    @Override
    public void setMinMax(double minimum, double maximum) {
        // Bounds that are unchanged fire nothing and leave the value as it is.
        if (this.minimum != minimum || this.maximum != maximum) {
            this.minimum = minimum;
            this.maximum = maximum;
            notifyBoundedIntervalChanged(new BoundedIntervalEvent(this));
            // Clamps the current value into the new bounds, and any change reaches listeners
            // through intervalListener.
            setValue(getStart(), getExtent());
        }
    }

    @Override
    public double getMinimum() {
        return minimum;
    }

    @Override
    public double getMaximum() {
        return maximum;
    }

    @Override
    public double getMaximumExtent() {
        // This is negative when the maximum is below the minimum, and setValue then clamps the
        // extent to 0.
        return maximum - minimum;
    }

    /**
     * The extent is clamped to 0..maximum extent first, then the start so the end stays within
     * the maximum; e.g. bounds 0..10, start 8, extent 5 give start 5, extent 5.
     */
    @Override
    public void setValue(double start, double extent) {
        extent = Math.max(0, Math.min(extent, getMaximumExtent()));
        start = Math.max(minimum, Math.min(start, maximum - extent));
        interval.setValue(start, extent);
    }

    /**
     * Moves the start and keeps the end; the start stays between the minimum and the end.
     */
    @Override
    public void setStart(double start) {
        interval.setStart(Math.max(minimum, Math.min(start, getEnd())));
    }

    /**
     * Moves the end and keeps the start; the end stays between the start and the maximum.
     */
    @Override
    public void setEnd(double end) {
        interval.setEnd(Math.min(maximum, Math.max(end, getStart())));
    }

    @Override
    public void setExtent(double extent) {
        // Keeps the end within the maximum and the extent non-negative; e.g. maximum 10, start 7
        // and extent 5 give extent 3.
        interval.setExtent(Math.max(0, Math.min(extent, maximum - getStart())));
    }

    /**
     * Queries go straight to the wrapped interval.
     */
    @Override
    public double getStart() {
        return interval.getStart();
    }

    @Override
    public double getEnd() {
        return interval.getEnd();
    }

    @Override
    public double getExtent() {
        return interval.getExtent();
    }

    @Override
    public boolean contains(double value) {
        return interval.contains(value);
    }

    @Override
    public boolean contains(double start, double end) {
        return interval.contains(start, end);
    }

    @Override
    public boolean contains(Interval other) {
        return interval.contains(other);
    }

    @Override
    public boolean overlaps(double start, double end) {
        return interval.overlaps(start, end);
    }

    @Override
    public boolean overlaps(Interval other) {
        return interval.overlaps(other);
    }

    @Override
    public boolean isInverted() {
        return interval.isInverted();
    }

    @Override
    public boolean isDegenerate() {
        return interval.isDegenerate();
    }

    @Override
    public String toString() {
        return "SimpleBoundedInterval{" +
                "interval=" + interval +
                ", minimum=" + minimum +
                ", maximum=" + maximum +
                '}';
    }
}
