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

/**
 * Accumulates colors per pixel into overlay counts and RGB sums, so averages can be taken later;
 * rgb and overlay must hold width * height entries.
 */
public class AbstractAveragingLayer {

    protected int[] overlay;
    protected float[][] rgb;
    private static final LineDrawer lineDrawer = new BresenhamLineDrawer();

    protected int width;

    protected int height;

    /**
     * Clip bounds, inclusive on both ends, used by the polygon fill.
     */
    protected int cx1, cy1, cx2, cy2;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * This class contains methods and inner classes that return the graphic namespace for the off-screen
     * image. The image is generated with values between 0 and 1. Color mapping will be done later.
     */
    private class AveragingGraphics extends AbstractIGraphics {

        /**
         * The current polygons, rectangles filled with...
         */
        private CPColor color;

        /**
         * Accumulates the RGB color
         */
        final ColorAccumulator pixelVisitor = new ColorAccumulator();

        /**
         * Accumulates the colors.
         */
        private final class ColorAccumulator implements LineDrawer.LineVisitor {
            /**
             * Points outside the layer are ignored. A null color draws nothing and does not
             * increase the count.
             */
            public void process(int x, int y) {
                if (x >= 0 && y >= 0 && x < width && y < height) {
                    // Pixels are stored row-major; for example, with width 100, point (3, 2) maps
                    // to index 203.
                    final int index = y * width + x;
                    if (color != null) {
                        float[] pixel = rgb[index];
                        // more than one thread uses this method at a time
                        synchronized (pixel) {
                            overlay[index]++;

                            final float red = color.getRed() / 255f;
                            final float green = color.getGreen() / 255f;
                            final float blue = color.getBlue() / 255f;

                            pixel[0] += red;
                            pixel[1] += green;
                            pixel[2] += blue;

                            // The average red per hit must stay at or below 1, because every
                            // addition lies in [0, 1].
                            final float overlayIncrease = pixel[0] / overlay[index];
                            assert (overlayIncrease <= 1) : overlayIncrease + ", " + overlay[index] + ", " + pixel[0];
                        }
                    }
                }
            }
        }

        public boolean isThreadSafe() {
            return true;
        }

        public void setLineWidth(float lineWidth) {
            // lines are always 1-pixel wide
        }

        /**
         * Set the current color for drawing.
         *
         * @param col the new current color
         */
        public void setColor(CPColor col) {
            this.color = col;
        }

        /**
         * Supports only moveTo, lineTo and closePath; curves must be flattened by the caller. The
         * first flag tells the line drawer whether a segment starts a new subpath.
         */
        public void draw(Shape s) {
            if (s != null) {
                PathIterator p = s.getPathIterator();
                float[] coords = new float[6];
                int x = 0;
                int y = 0;
                int startX = 0;
                int startY = 0;
                boolean first = true;
                while (!p.isDone()) {
                    switch (p.currentSegment(coords)) {
                        case 0: // moveTo
                            x = (int) coords[0];
                            y = (int) coords[1];
                            startX = x;
                            startY = y;
                            first = true;
                            break;
                        case 1: // lineTo
                            final int newX = (int) coords[0];
                            final int newY = (int) coords[1];

                            lineDrawer.drawLine(x, y, newX, newY, AbstractAveragingLayer.this.getWidth(), AbstractAveragingLayer.this.getHeight(), pixelVisitor, first);

                            first = false;
                            x = newX;
                            y = newY;
                            break;
                        case 4: // closePath
                            if (x != startX || y != startY) {
                                lineDrawer.drawLine(x, y, startX, startY, AbstractAveragingLayer.this.getWidth(), AbstractAveragingLayer.this.getHeight(), pixelVisitor, first);
                                first = false;
                            }
                            x = startX;
                            y = startY;
                            break;

                        default:
                            throw new Error("Segmented type unsupported");
                    }
                    p.next();
                }
            }
        }


        public void drawLine(int x1, int y1, int x2, int y2) {
            lineDrawer.drawLine(x1, y1, x2, y2, AbstractAveragingLayer.this.getWidth(), AbstractAveragingLayer.this.getHeight(), pixelVisitor, true);
        }

        /**
         * Set the color of a pixel.
         */
        private void plotPoint(int x, int y) {
            pixelVisitor.process(x, y);
        }

        /**
         * Draw a vertical line from a point on the left boundary of the
         * polygon to a point on the right boundary.
         * Note that we sometimes draw lines outside the polygon,
         * when boundaries intersect at a pixel hit by the span.  Since
         * these should be rare, we simply clip the lines to the polygon.
         */
        private void drawVerticalSpan(int y1, int x, int y2) {
            if (y1 <= cy2 && y2 >= cy1) {
                if (y1 < cy1) {
                    y1 = cy1;
                }
                if (y2 > cy2) {
                    y2 = cy2;
                }
                for (int y = y1; y <= y2; y++) {
                    plotPoint(x, y);
                }
            }
        }

        /**
         * Draw the given polygon, filled with the current color.
         */
        public void fill(Shape s) {
            // Bounds are truncated to integers, and the far edges are made inclusive by
            // subtracting 1.
            Rectangle2D bounds = s.getBounds2D();
            int x1 = ((int) bounds.getX());
            int y1 = ((int) bounds.getY());
            int x2 = ((int) (bounds.getX() + bounds.getWidth() - 1));
            int y2 = ((int) (bounds.getY() + bounds.getHeight() - 1));

            if (x1 <= cx2 && y1 <= cy2 && x2 >= cx1 && y2 >= cy1) {
                // Flattens curves with a 0.33333 tolerance. Each pass of the outer loop collects
                // one closed subpath and fills it on its own.
                PathIterator pathIterator = s.getPathIterator(0.33333);
                while (!pathIterator.isDone()) {

                    // Set up arrays
                    int[] xPoints = new int[100];
                    int[] yPoints = new int[100];

                    int x = 0;
                    int y = 0;
                    int newPoints = 0;
                    float[] coords = new float[6];
                    boolean newCoords = true;
                    // Generate polygons
                    do {
                        int type = pathIterator.currentSegment(coords);

                        switch (type) {
                            case 4: // closePath
                                xPoints[newPoints] = x;
                                yPoints[newPoints] = y;
                                newPoints++;
                                newCoords = true;
                                break;
                            case 0: // moveTo
                                if (!newCoords) {
                                    xPoints[newPoints] = x;
                                    yPoints[newPoints] = y;
                                    newPoints++;
                                }
                                // If it is a new path
                                x = (int) coords[0];
                                y = (int) coords[1];
                                xPoints[newPoints] = x;
                                yPoints[newPoints] = y;
                                newPoints++;
                                newCoords = false;
                                break;
                            case 1: // lineTo
                                xPoints[newPoints] = (int) coords[0];
                                yPoints[newPoints] = (int) coords[1];
                                newPoints++;
                                newCoords = false;
                                break;
                            default:
                                System.err.println("Unsupported type " + type);
                                break;
                        }

                        // Check to see whether the array is too small
                        if (newPoints + 1 >= xPoints.length) {
                            int[] temp = xPoints;
                            xPoints = new int[temp.length * 2];
                            System.arraycopy(temp, 0, xPoints, 0, temp.length);
                            temp = yPoints;
                            yPoints = new int[temp.length * 2];
                            System.arraycopy(temp, 0, yPoints, 0, temp.length);
                        }

                        if (newCoords) {
                            // A closed polygon ends this pass
                            if (!pathIterator.isDone()) {
                                pathIterator.next();
                            }
                            break;
                        } else {
                            pathIterator.next();
                        }
                    }
                    while (!pathIterator.isDone());

                    // An open subpath is closed by repeating its last moveTo point.
                    if (!newCoords) {
                        xPoints[newPoints] = x;
                        yPoints[newPoints] = y;
                        newPoints++;
                    }

                    // The edge table is indexed by x, so it needs an entry for every column; the
                    // larger of width and height covers it.
                    int scanLineCount = Math.max(height, width);

                    Edge[] edges = new Edge[scanLineCount];        // edge table with 1 entry per scanline
                    for (int i = 0; i < scanLineCount; i++) {
                        edges[i] = new Edge();        // create and initialize table
                    }
                    // At least three points are required to form an area.
                    if (newPoints > 2) {
                        // Although the parameters are named yMin and yMax, these are x limits: the
                        // scan runs across columns, clipped to the bounds and to cx1..cx2.
                        scanPolygon(edges, xPoints, yPoints, newPoints,
                                (int) Math.max(bounds.getX(), cx1),
                                (int) Math.min(bounds.getX() + bounds.getWidth() - 1, cx2));
                    }
                }
            }
        }

        /**
         * scanPolygon: processes polygon edges to scanline fill.
         * Note: the edge table is passed in rather than kept globally, so this method stays reentrant.
         */
        void scanPolygon(Edge[] edges, int[] xPoints, int[] yPoints, int nPoints, int yMin, int yMax) {
            int scanLine;        // next scanline to be processed
            Edge active = new Edge();            // list of active edges


            // create edge table

            buildEdgeTable(edges, xPoints, yPoints, nPoints);


            // do scan conversion for each scanline

            for (scanLine = yMin; scanLine <= yMax; scanLine++) {
                transferEdges(edges, scanLine, active);
                drawSpanBetweenEdges(scanLine, active);
                updateActiveEdges(scanLine, active);
                sortEdges(active);
                // Clears the bucket for this column so the table can be reused.
                edges[scanLine].next = null;
            }
        }

        /**
         * insertEdge: insert an edge into a list after given edge; used for AET.
         */
        void insertEdge(Edge list, Edge edge) {
            Edge p, q = list;
            p = q.next;
            while (p != null) {
                if (edge.intersect < p.intersect) {
                    p = null;                // trick to stop loop -- kludge
                } else {
                    q = p;
                    p = p.next;
                }
            }
            // insert edge here
            edge.next = q.next;
            q.next = edge;
        }

        // scanPolygon:  helper to create edge table - scan converts edges and stores them in a table as input to polygonScan()
        void buildEdgeTable(Edge[] edges, int[] xPoints, int[] yPoints, int nPoints) {
            // Finds the last vertex that is not vertical in x terms, so the first edge has a valid
            // predecessor for the off-by-one rule.
            int k;
            int x1 = xPoints[nPoints - 2];
            for (k = nPoints - 1; k >= 1; k--) {
                x1 = xPoints[k - 1];
                if (x1 != xPoints[k]) { // ignore horizontal edges
                    break;
                }
            }

            // do scan conversion of polygon edges; ignore horizontal edges
            for (int i = 0; i < nPoints; i++) {    // for each edge do...
                if (xPoints[k] != xPoints[i]) {        // non-horizontal: do DDA scan conversion
                    final Edge edge = new Edge();
                    if (xPoints[k] < xPoints[i]) {    // edge goes downward, so it starts at P1
                        // add the edge
                        addEdge(edges, k, i, findNextVertexX(i, xPoints, yPoints, nPoints), edge, xPoints, yPoints);
                    } else {    // edge goes upward, so it starts at P2
                        addEdge(edges, i, k, x1, edge, xPoints, yPoints);
                    }
                    x1 = xPoints[k];
                }
                k = i;
            }
        }

        /**
         * Finds next non-horizontal edge looking around polygon. This
         * value is used to decide how to fill pixels on current edge when edge's
         * x value is result of rounding.
         */
        int findNextVertexX(int i, int[] xPoints, int[] yPoints, int nPoints) {
            int current = i;
            int next;

            next = (current + 1 >= nPoints) ? 0 : current + 1;
            while (xPoints[current] == xPoints[next]) {
                next = (next + 1 >= nPoints) ? 0 : next + 1;
            }
            return xPoints[next];

        }

        /**
         * add an edge to an edges list.
         */
        void addEdge(Edge[] edges, int start, int end, int x1, Edge edge, int[] xPoints, int[] yPoints) {
            // dPerScan is the change in y per unit step in x; for example, from (0, 0) to (4, 8)
            // it is 2.
            edge.dPerScan = ((float) (yPoints[end] - yPoints[start])) / (xPoints[end] - xPoints[start]);
            edge.intersect = yPoints[start];
            if (xPoints[start] < cx1) {        // clip edge: adjust intersect
                edge.intersect += edge.dPerScan * (cx1 - xPoints[start]);
            }
            // When the path continues backwards in x past this end, the end is shortened by one so
            // the shared vertex is not counted twice by the even-odd pairing.
            if (xPoints[end] < x1) {
                edge.upper = xPoints[end] - 1;    // alter extent to restore span by 1 pixel
            } else {
                edge.upper = xPoints[end];
            }
            if (xPoints[start] > cx2 || edge.upper < cx1) {
                return;                // clip edge: toss edges outside clip bounds
            }
            // Edges that start left of the clip are filed at cx1, and their intercept has already
            // been advanced to match.
            int xIndex = Math.max(cx1, xPoints[start]);        // subscript for edge table

            // install edge in edge list
            insertEdge(edges[xIndex], edge);
        }

        /**
         * transferEdges: move edges from table for next scanline into AET.
         */
        void transferEdges(Edge[] edges, int scanLine, Edge active) {
            Edge p, q;

            p = edges[scanLine].next;
            while (p != null) {
                q = p.next;
                insertEdge(active, p);
                p = q;
            }
        }

        /**
         * drawSpanBetweenEdges: draws spans between pairs (left edge = odd, right edge = even) in AET.
         * Note: adds 0.5 to the start to help round it correctly.
         */
        void drawSpanBetweenEdges(int scanLine, Edge active) {
            Edge p1, p2;        // edges on AET

            p1 = active.next;
            while (p1 != null) {
                p2 = p1.next;
                // The start is rounded and the end truncated, so a span covers only pixels whose
                // centers lie inside.
                int x1 = (int) (p1.intersect + 0.5f);        // round it to pixel (int) boundary
                int x2 = (int) p2.intersect;
                drawVerticalSpan(x1, scanLine, x2);
                p1 = p2.next;
            }
        }

        /**
         * updateActiveEdges: update each edge intersect value, checking first to
         * see if edge is exhausted in which case remove it from the AET.
         */
        void updateActiveEdges(int scanline, Edge active) {
            Edge p;        // edges on AET
            Edge q;        // guarantees that p.next != null

            for (q = active, p = active.next; p != null; ) {
                // An edge is removed once the scan reaches its upper end, before its intercept is
                // advanced.
                if (scanline >= p.upper) {
                    p = p.next;
                    removeNextEdge(q);
                } else {
                    p.intersect += p.dPerScan;
                    q = p;
                    p = p.next;
                }
            }
        }

        /**
         * removeNextEdge: remove first edge after this edge from an AET.
         */
        void removeNextEdge(Edge e) {
            e.next = e.next.next;
        }

        /**
         * sortEdges: sort AET edges in ascending order by their intersect field.
         */
        void sortEdges(Edge active) {
            Edge p, q;

            q = active.next;
            active.next = null;
            while (q != null) {
                p = q.next;        // address of next element in old list
                insertEdge(active, q);
                q = p;
            }
        }

        public void drawPoint(Point p) {
            if (p != null) {
                pixelVisitor.process((int) p.getX(), (int) p.getY());
            }
        }

        /**
         * Fills a circle with horizontal spans using an integer midpoint algorithm,
         * drawing the symmetric octants in each step.
         */
        public void fillCircle(Rectangle2D rectangle) {
            final int centerX = (int) (rectangle.getX() + (rectangle.getWidth() / 2.0));
            final int centerY = (int) (rectangle.getY() + (rectangle.getHeight() / 2.0));
            int radius = (int) (rectangle.getHeight() / 2.0);

            int error = -radius;
            int cx = radius;
            int cy = 0;

            while (cx >= cy) {
                int i = cy++;
                error += i;
                error += cy;
                plotCirclePoints(centerX, centerY, cx, i);

                if (error >= 0) {
                    if (cx != i) {
                        plotCirclePoints(centerX, centerY, i, cx);
                    }
                    error -= cx--;
                    error -= cx;
                }
            }
        }

        void plotCirclePoints(int cx, int cy, int x, int y) // as circles are symetrical we can do drawings in 4 parts of the globe
        {
            drawHorizontalSpan(cx - x, cy + y, cx + x);
            // The row through the center is drawn only once.
            if (x != 0 && y != 0) {
                drawHorizontalSpan(cx - x, cy - y, cx + x);
            }
        }

        void drawHorizontalSpan(int endx, int y, int endy)  // fill the pixels between endx & endy on row y
        {
            for (int x = endx; x <= endy; x++) {
                pixelVisitor.process(x, y);
            }
        }

        /**
         * Spans run from x to x + width inclusive, covering one more column than the width.
         */
        public void fillRectange(Rectangle2D rectangle) {
            final int x2 = (int) (rectangle.getX() + rectangle.getWidth());
            for (int y = 0; y < rectangle.getHeight(); y++) {
                drawHorizontalSpan((int) rectangle.getX(), (int) (rectangle.getY() + y), x2);
            }
        }

    }

    protected final IGraphics g;

    public AbstractAveragingLayer() {
        super();
        g = new AveragingGraphics();
    }

}
