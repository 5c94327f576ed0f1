/*
 * Renders a layer as a density image. prepare sizes an int overlay of width times height, splits
 * the layer's objects into contiguous index ranges, and runs one job per range on a static pool
 * shared by all instances. After all jobs end, each positive overlay cell is mapped through the
 * pressure transform and the palette to an ARGB pixel in a WritableImage. render then only paints
 * that image, so prepare must run before render.
 */
package com.daltevex.overplot.javafx;

import com.daltevex.igraphics.pressure.Pressure;
import com.daltevex.overplot.AbstractDensityOverplot;
import com.daltevex.overplot.Drawing;
import com.daltevex.utils.ConcurrentUtils;
import com.daltevex.visual.VisualLayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

public class JavaFXDensityOverplot<O> extends AbstractDensityOverplot<GraphicsContext> {

    /**
     * At least 1, so the thread count used in prepare is never zero.
     */
    private static final int threadCount = Math.max(Runtime.getRuntime().availableProcessors(), 1);
    private static final ExecutorService executor = ConcurrentUtils.newFixedThreadPool(
            JavaFXDensityOverplot.class.getSimpleName(),
            threadCount / 2, threadCount);

    private final Drawing<O> drawing;
    private final VisualLayer<O> layer;
    private final boolean refresh;
    private WritableImage image;
    private final Pressure pressure;
    private final PaletteProvider palette;

    public JavaFXDensityOverplot(VisualLayer<O> layer, Drawing<O> drawing, int width, int height, boolean refresh, Pressure pressure, PaletteProvider palette) {
        this.layer = layer;
        this.drawing = drawing;
        this.refresh = refresh;
        resize(width, height);
        this.pressure = pressure;
        this.palette = palette;
    }

    @Override
    public void prepare(int width, int height) {
        resize(width, height);

        if (layer.getObjectCount() > 0) {
            // Never more jobs than objects: 3 objects with 8 threads gives 3 jobs of one object
            // each.
            int actualThreads = Math.min(threadCount, layer.getObjectCount());
            // Integer division leaves the remainder to the last job. With 10 objects and 4 jobs,
            // the ranges are [0,2), [2,4), [4,6) and [6,10).
            final int iterationCount = layer.getObjectCount() / actualThreads;
            List<Callable<Object>> jobs = new ArrayList<>(actualThreads);
            for (int i = 0; i < actualThreads; i++) {
                final int start = i * iterationCount;
                final int end = i < actualThreads - 1 ? start + iterationCount : layer.getObjectCount();
                jobs.add(new Callable<Object>() {
                    private final int from = start;
                    private final int to = end;

                    @Override
                    public Object call() throws Exception {
                        // The call receives the range's last index, to - 1, not its end.
                        for (O o : layer.iterable(from, to - 1)) {
                            drawing.draw(g, o);
                        }
                        return null;
                    }
                });
            }
            try {
                // invokeAll returns only after every job has finished. A job's failure is printed
                // and the remaining futures are still checked.
                for (Future<Object> future : executor.invokeAll(jobs)) {
                    try {
                        future.get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.getCause().printStackTrace();
                    }
                }
            } catch (InterruptedException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }

            int max = findMax();
            // Together with maxValue this gives d, the transformed span from a cell value of 1 to
            // the largest cell value.
            double minValue = pressure.transform(1);
            double maxValue = pressure.transform(max);
            PixelWriter pixelWriter = image.getPixelWriter();
            double d = maxValue - minValue;
            for (int i = 0; i < overlay.length; i++) {
                int v = overlay[i];
                if (v > 0) {
                    double pressure1 = pressure.transform(v);
                    // The result is truncated by the int cast. If the transform maps 1 to 0, d
                    // equals transform(max), so the largest cell gets index colorCount - 1 and
                    // smaller cells scale below it.
                    int index = (int) (pressure1 * (palette.getPalette().getColorCount() - 1) / d);
                    // The overlay is row-major: with width 100, i = 250 is pixel (50, 2).
                    pixelWriter.setArgb(i % width, i / width, palette.getPalette().getColor(index).getRGB());
                } else {
                    // 0xffffff has a zero alpha byte, so empty cells become fully transparent.
                    pixelWriter.setArgb(i % width, i / width, 0xffffff);
                }
            }
        } else {
            // With no objects there is nothing to scale, so every pixel is set to the transparent
            // value.
            PixelWriter pixelWriter = image.getPixelWriter();
            for (int i = 0; i < overlay.length; i++) {
                pixelWriter.setArgb(i % width, i / width, 0xffffff);
            }
        }

        if (refresh) {
            image = identity(image);
        }
    }

    /**
     * Same size keeps the buffers and only zeroes the overlay. A new size allocates a fresh
     * overlay and image, and sets cx2 and cy2 to the last column and row: 4 by 3 gives 3 and 2.
     */
    void resize(int width, int height) {
        if ((this.width == width) && (this.height == height)) {
            clearOverlay();
        } else {
            // Named image but it becomes the overlay. A new Java int array is already all zero.
            final int[] image = new int[width * height];
            this.width = width;
            this.height = height;
            this.image = new WritableImage(width, height);

            this.overlay = image;
            cx1 = 0;
            cy1 = 0;
            cx2 = width - 1;
            cy2 = height - 1;
        }
    }


    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void render(GraphicsContext context) {
        // Paints the image as filled by the latest prepare at the context's origin.
        context.drawImage(image, 0, 0);
    }

    private WritableImage identity(WritableImage writableImage) {
        return writableImage;
    }

    /**
     * Clears the overlay by setting all its elements to zero.
     */
    void clearOverlay() {
        // Before the first image is allocated there is nothing to clear.
        if (image != null)
            Arrays.fill(overlay, 0);
    }

    int findMax() {
        // Starting at 0 means an all-zero overlay yields 0.
        int max = 0;
        for (int v : overlay) {
            if (v > max) {
                max = v;
            }
        }
        return max;
    }

}
