package com.daltevex.igraphics.line;

/**
 * Rasterizes a line into the pixels of a width x height area.
 */
public interface LineDrawer {

    /**
     * Visits the pixels from (x1, y1) to (x2, y2) that lie inside the area. With first false the
     * line continues a path, so its start pixel, already visited as the end of the previous
     * segment, is left out.
     */
    void drawLine(int x1, int y1, int x2, int y2, int width, int height, LineVisitor visitor, boolean first);

    /**
     * Called for each visited pixel, and only for pixels inside the width x height area given to
     * drawLine.
     */
    interface LineVisitor {

        void process(int x, int y);
    }
}
