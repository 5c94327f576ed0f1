/*
 * An interval whose start, end and extent can be set directly.
 */
package com.daltevex.interval;

public interface MutableInterval extends Interval {

    void setStart(double start);

    void setEnd(double end);

    void setExtent(double extent);

    void setValue(double start, double extent);
}
