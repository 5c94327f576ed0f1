/*
 * Accumulates per-pixel hit counts in overlay rather than painting: every drawing call made
 * through g adds one to each pixel it covers, and colour and line width are ignored. Lines and
 * outlines go through a shared Bresenham drawer, whose visitor drops pixels outside width by
 * height. Filled shapes are scan-converted column by column, clipped to the inclusive rectangle
 * cx1..cx2 by cy1..cy2. Circles, rectangles and points are counted as horizontal spans. overlay,
 * width, height and the clip fields must be set before g is used.
 */
package com.daltevex.crossplatform;

import com.daltevex.igraphics.AbstractIGraphics;
import com.daltevex.igraphics.CPColor;
import com.daltevex.igraphics.Edge;
import com.daltevex.igraphics.IGraphics;
import com.daltevex.igraphics.PathIterator;
import com.daltevex.igraphics.Point;
import com.daltevex.igraphics.Rectangle2D;
import com.daltevex.igraphics.Shape;
import com.daltevex.igraphics.line.BresenhamLineDrawer;
import com.daltevex.igraphics.line.LineDrawer;

public class AbstractDensityLayer {
    /**
     * One count per pixel in row-major order at index y * width + x, so with width 100 the pixel
     * (3, 2) is slot 203.
     */
    protected int[] overlay;
    // Line draw algorithms
    private final static LineDrawer lineDrawer = new BresenhamLineDrawer();
    /**
     * Single shared visitor, so every line, point and span is counted through the same bounds
     * check.
     */
    private final OverlayCounter visitor = new OverlayCounter();
    private final class OverlayCounter implements LineDrawer.LineVisitor {

        @Override
        public void process(int x, int y) {
            // Pixels outside 0..width-1 by 0..height-1 are dropped, so a line that is partly off
            // the canvas counts only its visible part.
            if (x >= 0 && y >= 0 && x < width && y < height) {
                final int index = y * width + x;
                overlay[index]++;
            }
        }
    }
    protected int width;
    protected int height;
    /**
     * Inclusive clip rectangle used only by fill and its scan helpers; the other drawing calls
     * clip only through the visitor's bounds check.
     */
    protected int cx1;
    protected int cy1;
    protected int cx2;
    protected int cy2;
    protected final IGraphics g = new AbstractIGraphics() {

        @Override
        public boolean isThreadSafe() {
            // Not thread-safe because every call mutates overlay and shares one visitor.
            return false;
        }

        @Override
        public void setLineWidth(float lineWidth) {
        }

        @Override
        public void setColor(CPColor color) {
        }

        @Override
        public void draw(Shape s) {
            if (s != null) {
                PathIterator pathIterator = s.getPathIterator();
                float coords[] = new float[6];
                int lastX = 0;
                int lastY = 0;
                int startX = 0;
                int startY = 0;

                // True only for the first segment after a move, and passed to the line drawer so
                // it can tell that segment from those that continue a chain.
                boolean isFirst = true;
                while (!pathIterator.isDone()) {
                    int type = pathIterator.currentSegment(coords);
                    switch (type) {
                        case 0:
                            // Move to
                            lastX = (int)coords[0];
                            lastY = (int)coords[1];
                            startX = lastX;
                            startY = lastY;
                            isFirst = true;
                            break;
                        case 1:
                            // Draw line
                            int x = (int)coords[0];
                            int y = (int)coords[1];
                            lineDrawer.drawLine(lastX, lastY, x, y, width, height, visitor, isFirst);
                            isFirst = false;
                            lastX = x;
                            lastY = y;
                            break;
                        case 4:
                            // Close
                            if (lastX != startX || lastY != startY) {
                                lineDrawer.drawLine(lastX, lastY, startX, startY, width, height, visitor, isFirst);
                                isFirst = false;
                            }
                            lastX = startX;
                            lastY = startY;
                            break;
                        default:
                            // Only move, line and close segments are handled; any other type stops
                            // drawing with an Error.
                            throw new Error("Segmented type " + type + "unsupported");
                    }

                    pathIterator.next();
                }
            }
        }

        @Override
        public void drawLine(int x1, int y1, int x2, int y2) {
            lineDrawer.drawLine(x1, y1, x2, y2, getWidth(), getHeight(), visitor, true);
        }

        // No bounds check here: the caller clips y in fillColumn and x through the scan range, so
        // the clip rectangle must lie inside width by height.
        private void countPixel(int x, int y) {
            final int pointer = y * width + x;
            overlay[pointer]++;
        }

        // Counts column x from y1 to y2 inclusive, clipped to cy1..cy2; if y1 > y2 the loop does
        // nothing.
        private void fillColumn(int y1, int x, int y2) {
            if (y1 > cy2 || y2 < cy1) {
                // Completely outside
                return;
            }

            // Truncate really to the clip area
            if (y1 < cy1) {
                y1 = cy1;
            }
            if (y2 > cy2) {
                y2 = cy2;
            }

            // Fill really
            for (int y = y1; y <= y2; y++) {
                countPixel(x, y);
            }
        }

        @Override
        public void fill(Shape shape) {
            Rectangle2D bounds = shape.getBounds2D();
            int boundsX1 = (int)bounds.getX();
            int boundsY1 = (int)bounds.getY();
            // Inclusive right and bottom edges: x 10 with width 5 gives columns 10..14.
            int boundsX2 = (int)(boundsX1 + bounds.getWidth() - 1);
            int boundsY2 = (int)(boundsY1 + bounds.getHeight() - 1);
            if (boundsX1 > cx2 || boundsY1 > cy2 || boundsX2 < cx1 || boundsY2 < cy1) {
                // Completely outside
                return;
            }

            // Each outer pass collects vertices until a close segment or the end of the path, then
            // scan-fills them as one polygon.
            for (PathIterator pathIterator = shape.getPathIterator(0.33333); !pathIterator.isDone();) {
                int polyX[] = new int[100];
                int polyY[] = new int[100];
                int polyCount = 0;

                int startX = 0;
                int startY = 0;
                // Starts true so the very first move-to adds no closing vertex.
                boolean isClosedPath = true;
                float coords[] = new float[6];
                while (!pathIterator.isDone()) {
                    int type = pathIterator.currentSegment(coords);
                    switch (type) {
                        case 0:
                            // Move to: add last segment to path
                            if (!isClosedPath) {
                                polyX[polyCount] = startX;
                                polyY[polyCount] = startY;
                                polyCount++;
                            }

                            isClosedPath = false;
                            startX = (int) coords[0];
                            startY = (int) coords[1];
                            polyX[polyCount] = startX;
                            polyY[polyCount] = startY;
                            polyCount++;
                            break;
                        case 1:
                            // Line to
                            isClosedPath = false;
                            polyX[polyCount] = (int)coords[0];
                            polyY[polyCount] = (int)coords[1];
                            polyCount++;
                            break;
                        case 4:
                            // Close
                            isClosedPath = true;
                            polyX[polyCount] = startX;
                            polyY[polyCount] = startY;
                            polyCount++;
                            break;
                        default:
                            // Other segment types are reported and skipped, leaving the vertex
                            // list unchanged.
                            System.err.println("Unsupported type " + type);
                    }

                    // Polygon too small
                    if (polyCount >= polyX.length - 1) {
                        int copy[] = polyX;
                        polyX = new int[polyX.length * 2];
                        System.arraycopy(copy, 0, polyX, 0, copy.length);

                        copy = polyY;
                        polyY = new int[polyY.length * 2];
                        System.arraycopy(copy, 0, polyY, 0, copy.length);
                    }

                    if (isClosedPath) {
                        // Steps past the close and leaves the inner loop, so the next outer pass
                        // starts at the following subpath or ends the outer loop if none is left.
                        if (!pathIterator.isDone()) {
                            pathIterator.next();
                        }
                        break;
                    } else {
                        pathIterator.next();
                    }
                }

                if (!isClosedPath) {
                    polyX[polyCount] = startX;
                    polyY[polyCount] = startY;
                    polyCount++;
                }

                // One bucket head per column, indexed by x. It is sized to the larger dimension so
                // that any clipped column fits.
                Edge[] edge = new Edge[Math.max(height, width)];
                for (int i = 0; i < edge.length; i++) {
                    edge[i] = new Edge();
                }

                // Fill and advance shape
                if (polyCount > 2) {
                    scanPolygon(edge, polyX, polyY, polyCount, Math.max((int) bounds.getX(), cx1), Math.min((int) (bounds.getX() + bounds.getWidth() - 1), cx2));
                }
            }
        }

        // For each column it merges the edges that start there into the active list sorted by y,
        // fills between pairs, steps or drops edges, and re-sorts because stepping can swap
        // crossing edges. It then empties the bucket, whose nodes now belong to the active list.
        void scanPolygon(Edge[] edge, int[] polyX, int[] polyY, int polyCount, int clipX1, int clipX2) {
            Edge active = new Edge();

            buildEdgeTable(edge, polyX, polyY, polyCount);

            for (int x = clipX1; x <= clipX2; x++) {
                activateEdges(edge, x, active);
                fillSpans(x, active);
                advanceEdges(x, active);
                sortEdges(active);
                edge[x].next = null;
            }
        }

        // Inserts before the first node with a larger intersect, so ties go after existing nodes;
        // inserting 5 into 2,5,5,9 lands just before 9.
        void insertSorted(Edge where, Edge insert) {
            Edge temp = where;
            Edge p = temp.next;
            while (p != null) {
                if (insert.intersect < p.intersect) {
                    p = null;
                } else {
                    temp = p;
                    p = p.next;
                }
            }

            insert.next = temp.next;
            temp.next = insert;
        }

        // Walks vertices as pairs (previous i, current j), with i first set to the last vertex
        // whose x differs from its predecessor so the first pair wraps around. Pairs with equal x
        // cross no column and are skipped. Each edge is stored left to right, and p carries the x
        // of the vertex beyond its right end.
        void buildEdgeTable(Edge[] edge, int[] polyX, int[] polyY, int polyCount) {
            int p = polyX[polyCount - 2];
            int i;

            // Find last distinct X value
            for (i = polyCount - 1; i >= 1; i--) {
                p = polyX[i - 1];
                if (p != polyX[i]) {
                    break;
                }
            }

            for (int j = 0; j < polyCount; j++) {
                if (polyX[i] != polyX[j]) {
                    Edge e = new Edge();
                    if (polyX[i] < polyX[j]) {
                        addEdge(edge, i, j, nextDistinctX(j, polyX, polyY, polyCount), e, polyX, polyY);
                    } else {
                        addEdge(edge, j, i, p, e, polyX, polyY);
                    }
                    p = polyX[i];
                }
                i = j;
            }
        }

        // Walks cyclically from i + 1 and returns the first x that differs. The loop ends because
        // it is only called when some other vertex has a different x.
        int nextDistinctX(int i, int[] polyX, int[] polyY, int polyCount) {
            int p;

            p = (i + 1 >= polyCount) ? 0 : i + 1;
            while (polyX[i] == polyX[p]) {
                p = (p + 1 >= polyCount) ? 0 : p + 1;
            }

            return polyX[p];
        }

        void addEdge(Edge[] edge, int start, int end, int p, Edge e, int[] polyX, int[] polyY) {
            // Slope in y per column. The cast on the numerator forces float division, and dx is
            // never zero because equal-x pairs are skipped; (2,10) to (6,18) gives 2.
            e.dPerScan = (float) (polyY[end] - polyY[start]) / (polyX[end] - polyX[start]);
            e.intersect = polyY[start];

            // Crop
            if (polyX[start] < cx1) {
                // With cx1 = 4, that edge starts at 10 + 2 * 2 = 14.
                e.intersect += e.dPerScan * (cx1 - polyX[start]);
            }

            // So we don't draw bottom pixels
            if (polyX[end] < p) {
                e.upper = polyX[end] - 1;
            } else {
                e.upper = polyX[end];
            }

            if (polyX[start] > cx2 || e.upper < cx1) {
                // Skip left or right lines
                return;
            }

            // Placed in the bucket of its first visible column.
            insertSorted(edge[Math.max(cx1, polyX[start])], e);
        }

        void activateEdges(Edge[] edge, int x, Edge active) {
            Edge tmp;
            // next is saved first because insertSorted rewrites it.
            for (Edge nextActive = edge[x].next; nextActive != null; nextActive = tmp) {
                tmp = nextActive.next;
                insertSorted(active, nextActive);
            }
        }

        void fillSpans(int x, Edge active) {
            Edge tmp;
            // Takes edges in pairs (first with second, third with fourth). The start is rounded
            // and the end truncated, so intersects 3.4 and 7.9 fill rows 3..7.
            for (Edge nextActive = active.next; nextActive != null; nextActive = tmp.next) {
                tmp = nextActive.next;
                fillColumn((int)(nextActive.intersect + 0.5f), x, (int)tmp.intersect);
            }
        }

        void advanceEdges(int x, Edge active) {
            Edge lastActive = active;
            Edge nextActive = active.next;
            while (nextActive != null) {
                // The edge has reached its last column. nextActive moves on before removeNext
                // unlinks the node after lastActive.
                if (x >= nextActive.upper) {
                    nextActive = nextActive.next;
                    removeNext(lastActive);
                } else {
                    nextActive.intersect += nextActive.dPerScan;
                    lastActive = nextActive;
                    nextActive = nextActive.next;
                }
            }
        }

        void removeNext(Edge active) {
            active.next = active.next.next;
        }

        void sortEdges(Edge active) {
            Edge nextSorted;
            Edge nextActive = active.next;
            // Insertion sort: the list is detached and each node reinserted.
            active.next = null;

            while (nextActive != null) {
                nextSorted = nextActive.next;
                insertSorted(active, nextActive);
                nextActive = nextSorted;
            }
        }

        @Override
        public void drawPoint(Point point) {
            if (point != null) {
                visitor.process((int)point.getX(), (int)point.getY());
            }
        }

        @Override
        public void fillCircle(Rectangle2D rectangle2D) {
            // Radius comes from the height only; the width affects just the centre.
            int xM = (int) (rectangle2D.getX() + rectangle2D.getWidth() / 2);
            int yM = (int) (rectangle2D.getY() + rectangle2D.getHeight() / 2);
            int radius = (int) (rectangle2D.getHeight() / 2);
            int f = -radius;
            int y = radius;
            int x = 0;

            // Midpoint circle algorithm
            while (y >= x) {
                int lastX = x;
                f += x;
                x++;
                f += x;
                // Fills rows yM ± lastX with half-width y.
                fillCircleSymmetric(xM, yM, y, lastX);
                if (f >= 0) {
                    // Before y decreases, rows yM ± y get half-width lastX. This is skipped when y
                    // equals lastX, because those rows were just filled.
                    if (y != lastX) {
                        fillCircleSymmetric(xM, yM, lastX, y);
                    }

                    f -= y;
                    y--;
                    f -= y;
                }
            }
        }

        void fillCircleSymmetric(int xM, int yM, int x, int y) {
            fillHorizontalSpan(xM - x, yM + y, xM + x);
            // The mirrored row is skipped when either value is zero, so the centre row is counted
            // once.
            if (x != 0 && y != 0) {
                fillHorizontalSpan(xM - x, yM - y, xM + x);
            }
        }

        void fillHorizontalSpan(int x1, int y, int x2) {
            for (int x = x1; x <= x2; x++) {
                visitor.process(x, y);
            }
        }

        @Override
        public void fillRectange(Rectangle2D rectangle2D) {
            // x2 is inclusive: x 2 with width 3 fills columns 2..5 on each row i with 0 <= i <
            // height.
            int x2 = (int) (rectangle2D.getX() + rectangle2D.getWidth());
            for (int i = 0; i < rectangle2D.getHeight(); i++) {
                int y = (int) (rectangle2D.getY() + i);
                fillHorizontalSpan((int) rectangle2D.getX(), y, x2);
            }
        }
    };

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }


}
