/*
 * Tests BresenhamLineDrawer by collecting each visited pixel as "x,y" inside an area 5 wide and 4
 * tall, as the clipping cases show.
 */
package com.daltevex.igraphics.line;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BresenhamLineDrawerTest {

    private static List<String> draw(int x1, int y1, int x2, int y2, boolean first) {
        List<String> pixels = new ArrayList<>();
        new BresenhamLineDrawer().drawLine(x1, y1, x2, y2, 5, 4, (x, y) -> pixels.add(x + "," + y), first);
        return pixels;
    }

    @Test
    void aLineVisitsEachPixelOnceAndLeavesOutItsStartWhenItContinuesAPath() {
        // From (0,0) to (4,2), y steps at x 1 and x 3. With first false, the start pixel is
        // dropped, so a segment continuing a path does not repeat the shared point.
        assertEquals(List.of("0,0", "1,1", "2,1", "3,2", "4,2"), draw(0, 0, 4, 2, true));
        assertEquals(List.of("1,1", "2,1", "3,2", "4,2"), draw(0, 0, 4, 2, false));
        // A line drawn right to left visits its pixels in that order.
        assertEquals(List.of("3,3", "2,3", "1,3"), draw(3, 3, 1, 3, true));
    }

    @Test
    void linesAreClippedToTheAreaAndAClippedStartIsKept() {
        // The clipped start (0,1) is still emitted with first false, because it is not the
        // original start point.
        assertEquals(List.of("0,1", "1,1", "2,1", "3,1", "4,1"), draw(-100, 1, 100, 1, false));
        assertEquals(List.of("2,0", "2,1", "2,2", "2,3"), draw(2, -7, 2, 1000000, true));
        // A line that stays above the area gives no pixels, and so does x 6, which lies past the
        // width of 5.
        assertEquals(List.of(), draw(-3, -3, 10, -1, true));
        assertEquals(List.of(), draw(6, 0, 6, 3, true));
    }
}
