/*
 * Tests SimpleBoundedInterval, which clamps changes into its minimum and maximum, applies them to
 * the wrapped ClosedInterval, and reports value and bounds changes to separate listeners.
 */
package com.daltevex.interval;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SimpleBoundedIntervalTest {

    /**
     * JUnit creates a new instance for each test method, so each test starts from these same fresh
     * intervals.
     */
    private final ClosedInterval inner = new ClosedInterval(2, 4);
    private final SimpleBoundedInterval bounded = new SimpleBoundedInterval(inner, 0, 10);

    @Test
    void changesAreClampedIntoTheBoundsAndMadeOnTheWrappedInterval() {
        // Start 8 with extent 5 would end at 13, past 10, so the start moves back to 5 and the
        // extent 5 is kept.
        bounded.setValue(8, 5);
        assertEquals(5, inner.getStart());
        assertEquals(5, inner.getExtent());
        bounded.setValue(-3, 40);
        assertEquals(0, bounded.getStart());
        assertEquals(10, bounded.getEnd());
        bounded.setStart(12);
        assertEquals(10, bounded.getStart());
        bounded.setValue(2, 4);
        // The end cannot go below the start of 2, so -5 becomes 2.
        bounded.setEnd(-5);
        assertEquals(2, bounded.getEnd());
        bounded.setValue(2, 4);
        // Extent 20 from start 2 would end at 22, so the end stops at the bound 10.
        bounded.setExtent(20);
        assertEquals(10, bounded.getEnd());
    }

    @Test
    void valueChangesAndNewBoundsAreReportedAndNewBoundsClampTheValue() {
        List<String> events = new ArrayList<>();
        bounded.addIntervalListener(e -> events.add("value " + e.getNewStart() + "+" + e.getNewExtent()));
        bounded.addBoundedIntervalListener(e -> events.add("bounds " + e.getSource().getMinimum() + ".." + e.getSource().getMaximum()));

        // A change made directly on the wrapped interval still reaches the bounded interval's
        // value listeners.
        inner.setStart(3);
        bounded.setMinMax(4, 5);
        // The second setMinMax with identical bounds adds no event. The first one reports the new
        // bounds, then reports the value clamped into 4..5 as 4+1.
        bounded.setMinMax(4, 5);

        assertEquals(List.of("value 3.0+3.0", "bounds 4.0..5.0", "value 4.0+1.0"), events);
        // The largest extent that fits the bounds is 5 - 4 = 1.
        assertEquals(1, bounded.getMaximumExtent());
    }
}
