/*
 * Couples two bounded intervals so that when one's extent changes, the other's extent is set to
 * the same fraction of its own maximum extent, resized about its centre and clamped to its bounds.
 * Changes that keep the extent are ignored. The shared updating flag stops the adjusted range's
 * listener from reacting to the change the coordinator itself makes.
 */
package com.daltevex.transform;

import com.daltevex.interval.IntervalEvent;
import com.daltevex.interval.IntervalListener;
import com.daltevex.interval.MutableBoundedInterval;

public class RangesScreenTransformCoordinator {

    private MutableBoundedInterval firstRange;

    private MutableBoundedInterval secondRange;

    boolean updating = false;

    final IntervalListener firstListener = new IntervalListener() {
        public void intervalChanged(final IntervalEvent event) {
            if (!updating) {
                updating = true;
                if (event.getNewExtent() != event.getOldExtent()) {
                    final double firstCorrelation = firstRange.getExtent() / firstRange.getMaximumExtent();

                    // Example: first at 50 of max 100 gives 0.5; second with max 200, start 20 and
                    // extent 160 gets 160 - 100 = 60 here, which adjustRange turns into start 50,
                    // extent 100, keeping the centre at 100.
                    final double secondExtent = secondRange.getExtent() - secondRange.getMaximumExtent() * firstCorrelation;

                    adjustRange(secondRange, secondExtent);
                }
                updating = false;
            }
        }
    };

    final IntervalListener secondListener = new IntervalListener() {
        public void intervalChanged(final IntervalEvent event) {
            if (!updating) {
                updating = true;
                if (event.getNewExtent() != event.getOldExtent()) {
                    final double secondCorrelation = secondRange.getExtent() / secondRange.getMaximumExtent();

                    final double firstExtent = firstRange.getExtent() - firstRange.getMaximumExtent() * secondCorrelation;

                    adjustRange(firstRange, firstExtent);
                }
                updating = false;
            }
        }
    };

    /**
     * Both ranges must be non-null here, unlike in setRanges, which accepts null.
     */
    public RangesScreenTransformCoordinator(final MutableBoundedInterval firstRange, final MutableBoundedInterval secondRange) {
        this.firstRange = firstRange;
        this.secondRange = secondRange;

        firstRange.addIntervalListener(firstListener);
        secondRange.addIntervalListener(secondListener);
    }

    private void adjustRange(final MutableBoundedInterval range, double extent) {
        // NaN can come from 0/0 in the correlation when the source range's extent and maximum
        // extent are both zero; using 0 leaves the range unchanged.
        if (Double.isNaN(extent)) {
            extent = 0;
        }

        // The parameter is the amount to shrink by, so the start moves by half of it to keep the
        // centre fixed.
        double start = range.getStart() + extent / 2;
        double extent2 = range.getExtent() - extent;

        if (start < range.getMinimum()) {
            start = range.getMinimum();
        }
        if (extent2 > range.getMaximumExtent()) {
            extent2 = range.getMaximumExtent();
        }
        // Shifting the start back keeps the resized range inside its maximum without changing its
        // extent.
        if (start + extent2 > range.getMaximum()) {
            start = range.getMaximum() - extent2;
        }

        range.setValue(start, extent2);
    }

    public void setRanges(final MutableBoundedInterval firstRange, final MutableBoundedInterval secondRange) {
        if (this.firstRange != null) {
            this.firstRange.removeIntervalListener(firstListener);
        }

        this.firstRange = firstRange;

        if (this.firstRange != null) {
            this.firstRange.addIntervalListener(firstListener);
        }

        if (this.secondRange != null) {
            this.secondRange.removeIntervalListener(secondListener);
        }

        this.secondRange = secondRange;

        if (this.secondRange != null) {
            this.secondRange.addIntervalListener(secondListener);
        }
        updating = true;
        updating = false;
    }
}
