package com.daltevex.interval;

/**
 * A range of values from start to end; extent is end - start.
 */
public interface Interval {

    double getStart();

    double getEnd();

    /**
     * Negative when the interval is inverted, and zero when it is degenerate.
     */
    double getExtent();

    boolean contains(double value);

    boolean contains(double start, double end);

    boolean contains(Interval interval);

    boolean overlaps(double start, double end);

    boolean overlaps(Interval interval);

    /**
     * True when end lies before start.
     */
    boolean isInverted();

    /**
     * True when the extent is zero.
     */
    boolean isDegenerate();

    void addIntervalListener(IntervalListener listener);

    void removeIntervalListener(IntervalListener listener);
}
