package com.daltevex.interval;

/**
 * Basic Interval class implementing start / end / range.
 *
 */
public class OpenInterval extends ClosedInterval {

    public OpenInterval(double start, double extent) {
        super(start, extent);
    }

    /**
     * Both ends are excluded, so a degenerate interval contains no value.
     */
    @Override
    public boolean contains(double value) {
        return (getStart() < value) && (getEnd() > value);
    }
}
