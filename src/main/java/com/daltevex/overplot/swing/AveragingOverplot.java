/*
 * Renders the layer's objects by averaging colour per pixel instead of painting one over another.
 * `prepare` sizes the buffers, splits the objects into contiguous index ranges and draws each
 * range on the shared executor through its own `AccumulatingGraphics`. All tasks add into the same
 * `counts` and `sums` arrays, locking one pixel's sum array at a time. Once every task has
 * finished, each pixel's sums are divided by its count and written into the int-packed ARGB image.
 * The image is optionally anti-aliased, and `render` only paints it.
 */
package com.daltevex.overplot.swing;

import com.daltevex.igraphics.Edge;
import com.daltevex.igraphics.line.BresenhamLineDrawer;
import com.daltevex.igraphics.line.LineDrawer;
import com.daltevex.overplot.Drawing;
import com.daltevex.overplot.Graphics;
import com.daltevex.overplot.Overplot;
import com.daltevex.overplot.filter.AntiAliasingBufferedImageOp;
import com.daltevex.utils.ConcurrentUtils;
import com.daltevex.visual.VisualLayer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Accumulates the colors of each pixel in floating-point and averages them in the end.
 */
@SuppressWarnings({"SuspiciousNameCombination"})
public class AveragingOverplot<O> implements Overplot<Graphics2D> {

    // At least 1, so the task split below never divides by zero.
    private static final int threadCount = Math.max(Runtime.getRuntime().availableProcessors(), 1);
    // Static, so every instance shares one pool and concurrent `prepare` calls compete for the
    // same threads.
    private final static ExecutorService executor = ConcurrentUtils.newFixedThreadPool(AveragingOverplot.class.getSimpleName(), threadCount / 2, threadCount);

    private final Drawing<O> drawing;
    private final VisualLayer<O> layer;
    private final boolean antiAlias;

    private int width, height;
    private BufferedImage image;
    // Indexed by `y * width + x`. `counts` holds how many draw calls hit each pixel, and each
    // `sums` row holds that pixel's red, green and blue totals in the 0..1 range.
    private int[] counts;
    private float[][] sums;

    // One stateless drawer for all instances and threads; the per-pixel state lives in the visitor
    // passed to it.
    private static final LineDrawer lineDrawer = new BresenhamLineDrawer();
    private final Graphics graphics = new AccumulatingGraphics();

    public AveragingOverplot(VisualLayer<O> layer, Drawing<O> drawing, boolean antiAlias) {
        this.layer = layer;
        this.drawing = drawing;
        this.antiAlias = antiAlias;

        // `width` and `height` are still zero here, so `resize` only calls `clear`, which does
        // nothing while `image` is null; the buffers are first allocated by `prepare`.
        resize(width, height);
    }

    /**
     * Render objects onto this overplot.
     */
    public void prepare(int w, int h) {
        resize(w, h);

        if (layer.getObjectCount() > 0) {
            // Never more tasks than objects, so each task gets at least one object. For example,
            // 10 objects on 4 threads gives `taskLength` 2.
            final int mthreadCount = Math.min(threadCount, layer.getObjectCount());
            int start;
            final int taskLength = layer.getObjectCount() / mthreadCount;

            List<Callable<Object>> tasks = new ArrayList<Callable<Object>>(mthreadCount);
            for (int i = 0; i < mthreadCount; i++) {
                start = i * taskLength;
                final int from = start;
                // The last task also takes the remainder: with 10 objects and 4 tasks the ranges
                // are 0-2, 2-4, 4-6 and 6-10.
                final int to = i < mthreadCount - 1 ? start + taskLength : layer.getObjectCount();
                tasks.add(new Callable<Object>() {
                    private final int start = from;
                    private final int end = to;

                    public Object call() throws Exception {
                        // Each task owns its graphics and colour, so `setColor` calls in one task
                        // never affect another, but every task writes into the shared `counts` and
                        // `sums`.
                        final AccumulatingGraphics g = new AccumulatingGraphics();
                        // Passes `end - 1` because `end` itself is excluded, so consecutive tasks
                        // cover disjoint index ranges.
                        final Iterable<O> iterable = layer.iterable(start, end - 1);
                        for (final O object : iterable) {
                            drawing.draw(g, object);
                        }
                        return null;
                    }
                });
            }
            try {
                // `invokeAll` returns only after every task has completed or failed, so the blend
                // below never reads sums that are still changing.
                final List<Future<Object>> futures = executor.invokeAll(tasks);
                // A failed task is only printed. Blending still runs with whatever the other tasks
                // accumulated.
                for (Future<Object> future : futures) {
                    try {
                        future.get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.getCause().printStackTrace();
                    }
                }
            } catch (InterruptedException ignore) {
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Now blend
            final int[] array = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();

            for (int i = 0; i < counts.length; i++) {
                final int count = counts[i];

                // For example, a pixel hit once by pure red and once by pure blue has count 2 and
                // sums (1, 0, 1), so it averages to (0.5, 0, 0.5).
                if (count > 0) {
                    final float sumRed = sums[i][0];
                    final float sumGreen = sums[i][1];
                    final float sumBlue = sums[i][2];
                    final float alpha = 1;

                    float red = sumRed / count;
                    float green = sumGreen / count;
                    float blue = sumBlue / count;

                    assert red * alpha >= 0 && red * alpha <= 1 : (red * alpha) + ", " + sumRed + ", " + count;
                    assert green * alpha >= 0 && green * alpha <= 1 : (green * alpha) + ", " + sumGreen + ", " + count;
                    assert blue * alpha >= 0 && blue * alpha <= 1 : (blue * alpha) + ", " + sumBlue + ", " + count;

                    // The float `Color` constructor scales and rounds, so 0.5 becomes 128 and the
                    // example pixel becomes opaque 0xFF800080.
                    array[i] = new Color(red * alpha, green * alpha, blue * alpha).getRGB();
                } else {
                    // With the alpha mask 0xff000000 this value has zero alpha, so pixels no
                    // object touched stay transparent.
                    array[i] = 0xFFFFFF;
                }
            }
        } else {
            // Clear
            final int[] array = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
            for (int i = 0; i < counts.length; i++) {
                array[i] = 0xFFFFFF;
            }
        }

        if (antiAlias) {
            // The filter is called without a destination, so the image field is replaced by the
            // filter's returned image.
            image = applyAntiAliasing(image);
        }
    }

    void resize(int nwidth, int nheight) {
        // An unchanged size reuses the arrays and only zeroes the accumulators.
        if (width == nwidth && height == nheight) {
            clear();
            return;
        }
        // The masks lay out each int as alpha, red, green, blue, matching the colour model below.
        // This lets `prepare` write `Color.getRGB()` values directly into the backing array.
        final WritableRaster raster = Raster.createWritableRaster(new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, nwidth, nheight, new int[]{0x00ff0000, 0x0000ff00, 0x000000ff, 0xff000000}), new Point(0, 0));
        final BufferedImage nimage = new BufferedImage(new DirectColorModel(32, 0x00ff0000, 0x0000ff00, 0x000000ff, 0xff000000), raster, false, new Hashtable());
        final int[] ncounts = new int[nwidth * nheight];
        final float[][] nsums = new float[nwidth * nheight][3];
        for (int i = 0; i < nsums.length; i++) {
            nsums[i] = new float[3];
        }
        width = nwidth;
        height = nheight;
        image = nimage;
        counts = ncounts;
        sums = nsums;
        // The clip window covers the whole image. `fillShape` and its helpers test against it.
        minX = 0;
        minY = 0;
        maxX = width - 1;
        maxY = height - 1;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    /**
     * Render this overplot onto a specified graphics context.
     */
    public void render(Graphics2D graphics) {
        graphics.drawImage(image, 0, 0, null);
    }

    private BufferedImage applyAntiAliasing(BufferedImage image) {
        final AntiAliasingBufferedImageOp op = new AntiAliasingBufferedImageOp();
        return op.filter(image, null);
    }

    /**
     * Reset the accumulated counts and color sums.
     */
    void clear() {
        // Before the first allocation `counts` and `sums` are null, so there is nothing to reset.
        if (image != null) {
            Arrays.fill(counts, 0);
            for (float[] sum : sums) {
                sum[0] = 0;
                sum[1] = 0;
                sum[2] = 0;
            }
        }
    }

    // Inclusive clip bounds set by `resize`: 0..width-1 and 0..height-1.
    private int minX, minY, maxX, maxY;

    // Turns drawing calls into per-pixel colour samples instead of painted pixels. Lines use the
    // Bresenham drawer, fills use a scan-line polygon fill, and circles and rectangles use
    // horizontal runs. Every pixel goes through `visitor`.
    private class AccumulatingGraphics implements Graphics {
        private Color color = Color.gray;

        /**
         * The width is not used. Strokes are whatever the line drawer emits.
         */
        public void setLineWidth(float width) {
        }

        public void setColor(Color color) {
            this.color = color;
        }

        public void drawShape(Shape shape) {
            if (shape != null) {
                // A flattening iterator with a flatness of about a third of a pixel turns curves
                // into short line segments, so the switch below only handles straight pieces.
                PathIterator pathIterator = shape.getPathIterator(null, 0.33333);
                float[] coordinates = new float[6];
                int x1 = 0, y1 = 0, startX = 0, startY = 0;
                boolean firstPoint = true;
                while (!pathIterator.isDone()) {
                    switch (pathIterator.currentSegment(coordinates)) {
                        case PathIterator.SEG_MOVETO:
                            // Coordinates are truncated to ints, so 3.9 lands on pixel 3.
                            x1 = (int) coordinates[0];
                            y1 = (int) coordinates[1];
                            startX = x1;
                            startY = y1;
                            firstPoint = true;
                            break;
                        case PathIterator.SEG_LINETO:
                            final int x2 = (int) coordinates[0];
                            final int y2 = (int) coordinates[1];
                            // `firstPoint` is true only for the first segment after a move or at
                            // the start, and false for the segments that follow it.
                            lineDrawer.drawLine(x1, y1, x2, y2, getWidth(), getHeight(), visitor, firstPoint);
                            firstPoint = false;
                            x1 = x2;
                            y1 = y2;
                            break;
                        case PathIterator.SEG_CLOSE:
                            // A close at the point where the path already is draws nothing, so the
                            // final pixel is not processed a second time.
                            if (x1 != startX || y1 != startY) {
                                lineDrawer.drawLine(x1, y1, startX, startY, getWidth(), getHeight(), visitor, firstPoint);
                                firstPoint = false;
                                x1 = startX;
                                y1 = startY;
                            }
                            break;
                        default:
                            // The iterator is flattened, so only move, line and close segments reach the switch.
                            throw new Error("Segmented type unsupported");
                    }
                    pathIterator.next();
                }
            }
        }

        private void addPixel(int x, int y) {
            visitor.process(x, y);
        }

        /**
         * Called with the scan running along columns, so `startX` and `endX` are row positions and
         * are clamped to the vertical clip. `y` is the column.
         */
        private void addSpan(int startX, int y, int endX) {
            if (startX > maxY) {
                return;
            }

            if (endX < minY) {
                return;
            }

            if (startX < minY) {
                startX = minY;
            }
            if (endX > maxY) {
                endX = maxY;
            }
            for (int x = startX; x <= endX; x++) {
                // Arguments are swapped back so the column becomes the image x and the clamped
                // range becomes the image y.
                addPixel(y, x);
            }
        }


        public void fillShape(Shape shape) {
            // Shapes whose bounding box lies entirely outside the clip window are rejected before
            // any path work.
            Rectangle bounds = shape.getBounds();
            int ux = bounds.x;
            int uy = bounds.y;
            int ux2 = ux + bounds.width - 1;
            int uy2 = uy + bounds.height - 1;

            if (ux > maxX) {
                return;
            }

            if (uy > maxY) {
                return;
            }

            if (ux2 < minX) {
                return;
            }
            if (uy2 < minY) {
                return;
            }
            PathIterator pathIterator = shape.getPathIterator(null, 0.33333);

            while (!pathIterator.isDone()) {
                // Each pass of the outer loop gathers one subpath's vertices and fills it on its
                // own.
                int[] xl = new int[100];
                int[] yl = new int[100];
                int coordsCount = 0;
                int x1 = 0;
                int y1 = 0;
                float[] coordinates = new float[6];
                boolean previousWasClosed = true;
                while (!pathIterator.isDone()) {
                    int type = pathIterator.currentSegment(coordinates);
                    switch (type) {
                        case PathIterator.SEG_MOVETO:
                            // A move that follows an unclosed subpath first appends the current
                            // start point, closing that vertex list back to where it began.
                            if (!previousWasClosed) {
                                xl[coordsCount] = x1;
                                yl[coordsCount] = y1;
                                coordsCount++;
                            }
                            x1 = (int) coordinates[0];
                            y1 = (int) coordinates[1];
                            xl[coordsCount] = x1;
                            yl[coordsCount] = y1;
                            previousWasClosed = false;
                            coordsCount++;
                            break;
                        case PathIterator.SEG_LINETO:
                            xl[coordsCount] = (int) coordinates[0];
                            yl[coordsCount] = (int) coordinates[1];
                            previousWasClosed = false;
                            coordsCount++;
                            break;
                        case PathIterator.SEG_CLOSE:
                            // A close appends the subpath's start point, so the first and last
                            // vertices of the list match.
                            xl[coordsCount] = x1;
                            yl[coordsCount] = y1;
                            coordsCount++;
                            previousWasClosed = true;
                            break;
                        default:
                            System.err.println("Unsupported type " + type);

                    }
                    // Doubling whenever fewer than two free slots remain keeps room for the
                    // closing vertex that may be appended after the loop.
                    if (coordsCount + 1 >= xl.length) {
                        int o[] = xl;
                        xl = new int[xl.length * 2];
                        System.arraycopy(o, 0, xl, 0, o.length);
                        o = yl;
                        yl = new int[yl.length * 2];
                        System.arraycopy(o, 0, yl, 0, o.length);

                    }

                    // After a close the inner loop stops, so the collected subpath is filled
                    // before the next one is read.
                    if (!previousWasClosed) {
                        pathIterator.next();

                    } else {
                        if (!pathIterator.isDone()) {
                            pathIterator.next();
                        }
                        break;
                    }

                }
                // A subpath that ends without a close is closed here by repeating its start point.
                if (!previousWasClosed) {
                    xl[coordsCount] = x1;
                    yl[coordsCount] = y1;
                    coordsCount++;
                }
                int max = Math.max(height, width);
                // One bucket per column. The size is the larger image dimension, so every column
                // index up to `maxX` fits.
                Edge[] edges = new Edge[max];


                for (int i = 0; i < max; i++) {
                    edges[i] = new Edge();
                }
                // With two points or fewer the outline encloses no area, so nothing is filled.
                if (coordsCount > 2) {
                    final int sx = Math.max(bounds.x, minX);
                    final int ey = Math.min(bounds.x + bounds.width - 1, maxX);
                    fillPolygon(edges, xl, yl, coordsCount, sx, ey);
                }
                // else nothing to draw
                // A filled segment need at least 3 points
            }

        }

        /**
         * Sweeps columns `miny`..`maxy`, which `fillShape` passes as the clipped x range. At each
         * column it activates that column's edges, fills between pairs, steps every edge to the
         * next column and re-sorts. The bucket is then emptied so the array can be reused.
         */
        void fillPolygon(Edge[] edges, int[] xexact, int[] yexact, int coordsCount, int miny, int maxy) {
            Edge AET = new Edge();

            buildEdges(edges, xexact, yexact, coordsCount);
            for (int y = miny; y <= maxy; y++) {
                moveBucketEdges(edges, y, AET);
                emitSpans(y, AET);
                advanceEdges(y, AET);
                sortEdges(AET);
                edges[y].next = null;
            }
        }

        // Insert the edge at the correct position, according to the value of
        // intersect.
        @SuppressWarnings("UnusedDeclaration")
        void insertEdge(Edge list, Edge edge) {
            // `list` is a sentinel head, and the list stays ordered by `intersect`. The strict `<`
            // places a new edge after existing edges with an equal intersect.
            Edge p = list;
            Edge q = p.next;

            while (q != null) {
                if (edge.intersect < q.intersect)    // p, edge, q
                    q = null;
                else
                    // p, q
                {
                    p = q;
                    q = p.next;
                }
            }
            edge.next = p.next;
            p.next = edge;
        }

        // For each scan line in the polygon, we have to find all edges
        // which intersect that scan line.
        // We do this by first putting all edges in a global edge table (GET) bucket.
        // Then for each line, we take the edges in GET[i] and insert them
        // in the active edge table, (AET) which is kept sorted. Also at this
        // time we remove edges from AET for which ymax == i.
        //
        // Build the whole global edge table at once.
        //
        void buildEdges(Edge[] edges, int[] xexact, int[] yexact, int coordsCount) {
            // Finds `previous`, the last vertex whose x differs from the vertex before it, with
            // `previousX` set to that predecessor's x. The main loop then starts with a real edge
            // leading into vertex 0.
            int previousX = xexact[coordsCount - 2];
            int previous;

            for (previous = coordsCount - 1; previous >= 1; previous--) {
                previousX = xexact[previous - 1];
                if (previousX != xexact[previous]) {
                    break;
                }
            }
            for (int i = 0; i < coordsCount; i++) {
                int j = i;
                // Segments with equal x at both ends run parallel to the sweep and add no edge.
                // `previous` still advances past them.
                if (xexact[previous] != xexact[j]) {
                    // a non horizontal line
                    Edge e = new Edge();
                    if (xexact[previous] < xexact[j]) {
                        // When the segment runs toward larger x, the x of the next vertex with a
                        // different x decides below whether this edge's last column is kept.
                        int next = nextDistinctX(i, xexact, yexact, coordsCount);
                        addEdge(edges, previous, j, next, e, xexact, yexact);
                    } else {
                        addEdge(edges, j, previous, previousX, e, xexact, yexact);
                    }
                    previousX = xexact[previous];
                }
                previous = j;
            }
        }


        /**
         * Walks forward cyclically from `i + 1` until an x differs from `xexact[i]`. The caller
         * only reaches it when some vertex differs in x, so the walk ends.
         */
        int nextDistinctX(int i, int[] xexact, int[] yexact, int coordsCount) {
            int next;

            if (i + 1 >= coordsCount) {
                next = 0;
            } else {
                next = i + 1;
            }
            while (xexact[i] == xexact[next]) {

                if (next + 1 >= coordsCount) {
                    next = 0;
                } else {
                    next += 1;
                }
            }
            return xexact[next];
        }


        void addEdge(Edge[] edges, int i, int j, int nextx, Edge e, int[] xexact, int[] yexact) {
            // The edge from (2,10) to (6,2) gets a `dPerScan` of -8/4 = -2 and starts with
            // `intersect` 10. If it starts left of the clip, for example minX 4, `intersect` is
            // pre-advanced to 10 - 2*2 = 6.
            e.dPerScan = (yexact[j] - yexact[i]) / (float) (xexact[j] - xexact[i]);
            e.intersect = yexact[i];
            if (xexact[i] < minX) {
                e.intersect = e.intersect + e.dPerScan * (minX - xexact[i]);
            }
            // `upper` is pulled back one column when the boundary continues to larger x beyond
            // `j`. At such a vertex only the following edge covers that column.
            if (xexact[j] < nextx) {
                e.upper = xexact[j] - 1;
            } else {
                e.upper = xexact[j];
            }
            // Only edges overlapping the clip columns are bucketed, at their first visible column.
            if (xexact[i] <= maxX && e.upper >= minX) {
                int index = Math.max(minX, xexact[i]);
                insertEdge(edges[index], e);
            }
        }

        // Move all edges that used to start at this scan line
        // from the global bucket to the active edge table.
        //
        void moveBucketEdges(Edge[] edges, int i, Edge AET) {
            Edge next;
            Edge edge = edges[i].next;
            while (edge != null) {
                next = edge.next;
                insertEdge(AET, edge); // note this edge.next will be overwritten
                // but we already saved it in next
                edge = next;
            }
        }

        // Whew, now we have built up the active edge table, we
        // can finally do the fill!
        //
        void emitSpans(int scanLine, Edge AET) {
            Edge p, q;

            p = AET.next;
            while (p != null) {
                q = p.next;
                // The start is rounded and the end truncated. Intersects 3.4 and 7.9 give the span
                // 3..7.
                addSpan((int) (p.intersect + 0.5f), scanLine, (int) q.intersect);
                p = q.next;
            }
        }

        // Get rid of all edges which reach their uppermost y value.
        //
        void advanceEdges(int scanLine, Edge AET) {
            Edge p, q;

            p = AET;
            q = AET.next;
            while (q != null) {
                // An edge is dropped once the sweep reaches its `upper` column. `p` stays put
                // after a removal so it links to the next edge.
                if (scanLine >=
                        q.upper) {
                    q = q.next;
                    removeNext(p);
                } else {
                    // Update the x values.
                    q.intersect = q.intersect + q.dPerScan;
                    p = q;
                    q = q.next;
                }

            }
        }

        // Delete the node next to e.
        //
        void removeNext(Edge e) {
            // Needs a node after `e`. It works on the sentinel too, which makes removing the first
            // real edge no special case.
            e.next = e.next.next;
        }

        // Sort the AET according to newly updated intersect's.
        void sortEdges(Edge AET) {
            Edge unsorted, qNext;

            // Unlinks the whole list and reinserts each edge, an insertion sort by the new
            // intersects.
            unsorted = AET.next;
            AET.next = null;

            while (unsorted != null) {
                qNext = unsorted.next;
                insertEdge(AET, unsorted);
                unsorted = qNext;
            }
        }

        public void drawPoint(Point point) {
            if (point != null) {
                // Goes through the visitor, so points outside the image or drawn with a null
                // colour are ignored.
                visitor.process(point.x, point.y);
            }
        }

        @SuppressWarnings("UnusedDeclaration")
        public void fillCircle(Rectangle bounds) {
            // A midpoint circle fill using only the height for the radius. With radius 2 it fills
            // rows of 3, 5, 5, 5 and 3 pixels around the centre.
            int xCenter = bounds.x + bounds.width / 2;
            int yCenter = bounds.y + bounds.height / 2;
            int radius = bounds.height / 2;
            int x = 0, y = radius;
            int d = -radius;
            while (y >= x) {
                int posx = x;
                d += x;
                x++;
                d += x;
                plotOctants(xCenter, yCenter, y, posx);
                if (d >= 0) {
                    if (y != posx) {
                        plotOctants(xCenter, yCenter, posx, y);
                    }
                    d -= y;
                    y--;
                    d -= y;
                }
            }
        }


        @SuppressWarnings("UnusedDeclaration")
        void plotOctants(int x, int y, int xoff, int yoff) {
            // Fills from `x - xoff` to `x + xoff` at row `y + yoff`.
            drawHorizontalRun(x - xoff, y + yoff, x + xoff);
            // mirrored run on the other side of the center
            if (xoff != 0 && yoff != 0) {
                // When `yoff` is zero both runs fall on the centre row, so the second run would
                // count those pixels twice.
                drawHorizontalRun(x - xoff, y - yoff, x + xoff);
            }
        }


        void drawHorizontalRun(int x1, int y, int x2) {
            for (int i = x1; i <= x2; i++) {
                visitor.process(i, y);
            }
        }

        public void fillRectange(Rectangle bounds) {
            int x2 = bounds.x + bounds.width;
            // Rows run from `bounds.y` through `bounds.y + height - 1`. Each run goes from
            // `bounds.x` through `x2` inclusive, which is `width + 1` pixels.
            for (int y = 0; y < bounds.height; y++) {
                drawHorizontalRun(bounds.x, bounds.y + y, x2);
            }
        }


        final AccumulatingGraphics.PixelAccumulator visitor = new
                PixelAccumulator();

        private final class PixelAccumulator
                implements LineDrawer.LineVisitor {

            public void process(int x, int y) {
                // Pixels outside the image, or drawn with a null colour, add nothing.
                if (x >= 0 && y >= 0 && x < width && y < height && color != null) {
                    final int index = y * width + x;
                    float[] sums1 = sums[index];
                    // The lock is per pixel, so tasks touching different pixels do not block each
                    // other, while the count and the three sums of one pixel change together.
                    synchronized (sums1) {
                        counts[index]++;

                        final float red = color.getRed() / 255f;
                        final float green = color.getGreen() / 255f;
                        final float blue = color.getBlue() / 255f;
                        sums1[0] = sums1[0] + red;
                        sums1[1] = sums1[1] + green;
                        sums1[2] = sums1[2] + blue;
                        final float value = sums1[0] / counts[index];
                        assert value <= 1 : (value + ", " + counts[index] + ", " + sums1[0]);
                    }
                }
            }
        }


    }
}
