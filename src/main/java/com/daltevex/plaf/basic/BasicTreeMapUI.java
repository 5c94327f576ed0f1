/*
 * Paints a TreeMapView in layers: pre-renderers first, then the progressive renderers, then
 * post-renderers, painted tooltips, the rubber band and optional timing text. When progressive
 * mode is on, the view is not being printed, the runtime is not 1.5 and a display exists, the
 * progressive renderers draw into a translucent offscreen image on a worker task and each paint
 * copies whatever that image holds. The view's dirty flag decides when a new render starts. The
 * image, renderTask, progressiveTimer and progressiveAllowed are shared between the painting
 * thread and the worker. Repaints from the worker's finish and, in Iterative mode, from a 50 ms
 * timer bring the finished image on screen.
 */
package com.daltevex.plaf.basic;

import com.daltevex.plaf.TreeMapUI;
import com.daltevex.treemap.TreeMapRenderer;
import com.daltevex.treemap.TreeMapToolTip;
import com.daltevex.treemap.TreeMapView;
import com.daltevex.utils.ConcurrentUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Transparency;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * UI delegate for the {@link com.daltevex.treemap.TreeMapView} component.
 */
public class BasicTreeMapUI extends TreeMapUI {

    /**
     * Rewritten after every offscreen render: true only if that render took more than 49 ms. When
     * false, the next render runs inline on the painting thread instead of on the executor.
     */
    private boolean progressiveAllowed = true;
    private final CellRendererPane rendererPane;

    /**
     * Swing's look-and-feel factory hook; each component gets its own delegate, so each view gets
     * its own executor, image and timer.
     */
    public static ComponentUI createUI(final JComponent c) {
        return new BasicTreeMapUI();
    }

    /**
     * Pool that runs submitted render tasks. getSelf() is used so the name comes from the runtime
     * class.
     */
    private final ExecutorService executor = ConcurrentUtils.newFixedThreadPool(getSelf().getClass().getSimpleName(), 0, 1);

    /**
     * Pending or running offscreen render. It is null when none was started or after the callable
     * finishes, and it is passed to each progressive renderer.
     */
    private FutureTask renderTask = null;

    /**
     * Used only in Iterative mode: it repaints the view every 50 ms while a render runs and is
     * cancelled before a new render or when an Iterative render ends.
     */
    Timer progressiveTimer = null;

    /**
     * False when java.version starts with "1.5", which turns off the offscreen path for this
     * instance.
     */
    private final boolean offscreenSupported = !System.getProperty("java.version").startsWith("1.5");
    /**
     * Reused across paints and reallocated only when the view size changes.
     */
    private BufferedImage offscreenImage = null;

    public BasicTreeMapUI() {
        rendererPane = new CellRendererPane();
    }

    /**
     * {@inheritDoc}
     */
    public void paint(final Graphics graphics, final JComponent component) {
        final TreeMapView view = (TreeMapView) component;
        // Start time for the timing text drawn at the end; it covers inline renders but not worker
        // renders.
        long start = System.currentTimeMillis();

        Graphics2D g2 = (Graphics2D) graphics;

        if (view.getRenderingHints() != null) {
            g2.setRenderingHints(view.getRenderingHints());
        }

        final Dimension size = view.getSize();

        // Pre-renderers draw straight on g2 with a null task, so everything after paints over
        // them.
        for (TreeMapRenderer renderer : view.getPreRenderers()) {
            renderer.paint(g2, view, null);
        }

        boolean isPrinting = false;
        // An older runtime lacking isPaintingForPrint throws NoSuchMethodError, which leaves
        // isPrinting false.
        try {
            isPrinting = view.isPaintingForPrint();
        } catch (NoSuchMethodError e) {
            // ignore older versions of Java that don't support isPaintingForPrint
        }

        // Progressive rendering:
        // Create an offscreen image, do the rendering is a separate thread
        // (without touching the AWT thread)
        // and then copy it into the view

        // Don't create offscreen image for:
        // - Printing
        // - Java 1.5
        // - Headless environments
        if (view.getProgressive() != TreeMapView.Progressive.Disabled
                && !isPrinting
                && offscreenSupported
                && !GraphicsEnvironment.isHeadless()) {
            // **** Progressive rendering on and off-screen ****//

            if (renderTask != null && renderTask.isDone()) {
                try {
                    // Collecting a finished task's result makes an exception thrown inside the
                    // worker get printed instead of lost. A task stopped by cancel is expected and
                    // is ignored.
                    renderTask.get();
                } catch (CancellationException e) {
                    // Ignore - no need for stack trace
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }

            // A missing or resized image is replaced, and the view is marked dirty so the new,
            // blank image is rendered in full.
            if (offscreenImage == null
                    || offscreenImage.getWidth() != size.width
                    || offscreenImage.getHeight() != size.height) {
                offscreenImage = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                        .getDefaultConfiguration()
                        .createCompatibleImage(size.width, size.height, Transparency.TRANSLUCENT);
                view.setDirty(true);
            }

            if (view.isDirty()) {
                // While a render is still running, a dirty view cancels it without interrupting
                // and stays dirty. FutureTask reports done right after cancel, so the next paint
                // takes the else branch and starts a fresh render.
                if (renderTask != null && !renderTask.isDone()) {
                    renderTask.cancel(false);
                } else {
                    // Cleared before rendering, so a change made during the render marks the view
                    // dirty again and triggers another pass.
                    view.setDirty(false);

                    Graphics2D offGraphics2D = offscreenImage.createGraphics();
                    // The CLEAR composite wipes every pixel to full transparency, so nothing from
                    // the previous render shows under the new one.
                    offGraphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0f));
                    offGraphics2D.fill(new Rectangle2D.Double(0.0, 0.0, offscreenImage.getWidth(), offscreenImage.getHeight()));
                    offGraphics2D.dispose();

                    // The worker keeps drawing into this image even if a later paint replaces
                    // offscreenImage.
                    final BufferedImage image = offscreenImage;
                    final Callable callable = new Callable() {
                        public Void renderOffscreen() throws Exception {
                            Graphics2D imageGraphics = image.createGraphics();

                            // The hints come from the paint-time graphics, which already carry the
                            // view's hints. The clip is the whole image.
                            imageGraphics.setRenderingHints(((Graphics2D) graphics).getRenderingHints());
                            imageGraphics.setBackground(view.getBackground());
                            imageGraphics.setFont(view.getFont());
                            imageGraphics.setClip(new Rectangle(0, 0, image.getWidth(), image.getHeight()));

                            long renderStart = System.currentTimeMillis();
                            for (Iterator iterator = view.getProgressiveRenderers().iterator(); iterator.hasNext();) {
                                TreeMapRenderer renderer = (TreeMapRenderer) iterator.next();
                                // Each renderer gets the current renderTask field, which is null
                                // when the callable runs inline.
                                renderer.paint(imageGraphics, view, renderTask);
                            }

                            long renderEnd = System.currentTimeMillis();
                            // Example: a 30 ms render gives 30 > 49 false, so the next render runs
                            // inline; an 80 ms inline render sets it true again and moves later
                            // renders back to the executor.
                            progressiveAllowed = (renderEnd - renderStart) > 49;

                            imageGraphics.dispose();
                            // Clearing the field tells later paints that no render is running, so
                            // the pre-progressive layer is skipped unless the view is dirty again.
                            renderTask = null;

                            // Queues a paint that copies the finished image to the screen.
                            view.repaint();

                            if (view.getProgressive() == TreeMapView.Progressive.Iterative) {
                                if (progressiveTimer != null) {
                                    progressiveTimer.cancel();
                                    progressiveTimer = null;
                                }
                            }
                            return null;
                        }

                        @Override
                        public Object call() throws Exception {
                            return renderOffscreen();
                        }
                    };

                    if (view.getProgressive() != TreeMapView.Progressive.Disabled
                            && progressiveAllowed) {
                        // Wrapping in a FutureTask lets paint poll isDone, cancel and collect
                        // errors with get.
                        renderTask = new FutureTask<Void>(callable);
                        executor.submit(renderTask);

                        if (view.getProgressive() == TreeMapView.Progressive.Iterative) {

                            // Any earlier timer is cancelled first, so only one timer ticks at a
                            // time.
                            if (progressiveTimer != null) {
                                progressiveTimer.cancel();
                                progressiveTimer = null;
                            }

                            assert progressiveTimer == null;

                            progressiveTimer = new Timer();
                            // Runs on the Timer's own thread; repaint only queues a paint request,
                            // first after 50 ms and then every 50 ms.
                            progressiveTimer.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    view.repaint();
                                }
                            }, 50, 50);
                        }
                    } else {
                        // Progressive rendering off
                        try {
                            // Inline render on the painting thread; its exceptions are printed,
                            // not thrown.
                            callable.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // While a render is pending or the view is still dirty, pre-progressive renderers draw
            // beneath the image. Its transparent areas let that layer show through.
            if ((renderTask != null && !renderTask.isDone()) || view.isDirty()) {
                for (TreeMapRenderer renderer : view.getPreProgressiveRenderers()) {
                    renderer.paint(g2, view, null);
                }
            }

            g2.drawImage(offscreenImage, 0, 0, null);
        } else {
            // Progressive rendering off (but still maybe print)
            for (TreeMapRenderer renderer : view.getProgressiveRenderers()) {
                // Used for printing, Disabled mode, Java 1.5 or headless: renderers draw directly
                // with a null task.
                renderer.paint(g2, view, null);
            }
        }

        // Overlay
        for (TreeMapRenderer renderer : view.getPostRenderers()) {
            renderer.paint(g2, view, null);
        }

        // Mouse over tooltip - paint even if it exceeds bounds of component
        final TreeMapToolTip toolTip = view.getToolTip();
        // Tooltips are drawn into g2 only when printing or when their type is Painted. The
        // CellRendererPane stamps them at their location and preferred size and skips them if
        // either is null.
        if (toolTip != null && (isPrinting || toolTip.getType() == TreeMapToolTip.ToolTipType.Painted)) {
            Point p = toolTip.getPopupLocation();
            Dimension d = toolTip.getPreferredSize();
            if (p != null && d != null) {
                rendererPane.paintComponent(g2, toolTip, view, p.x, p.y, d.width, d.height);
            }
        }

        // Selection tooltip
        final TreeMapToolTip selectionToolTip = view.getSelectionToolTip();
        // The selection tooltip is placed at its preferred location, not its popup location.
        if (selectionToolTip != null && (isPrinting || selectionToolTip.getType() == TreeMapToolTip.ToolTipType.Painted)) {
            Point p = selectionToolTip.getPreferredLocation();
            Dimension d = selectionToolTip.getPreferredSize();
            if (p != null && d != null) {
                rendererPane.paintComponent(g2, selectionToolTip, view, p.x, p.y, d.width, d.height);
            }
        }

        // Rubberband selection
        if (view.getRubberBand() != null) {
            g2.setColor(Color.black);
            // Dash pattern of 10 on, 2 off, 2 on, 2 off. The previous stroke is restored
            // afterwards.
            float[] dash = {10f, 2f, 2f, 2f};
            Stroke dashStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
            Stroke oldStroke = g2.getStroke();
            g2.setStroke(dashStroke);
            g2.draw(view.getRubberBandScreen());
            g2.setStroke(oldStroke);
        }

        // Optional timing information for benchmarking
        if (view.isShowTiming()) {
            g2.setColor(Color.red);
            // Drawn 5 px from the left edge and 5 px above the bottom edge.
            g2.drawString((System.currentTimeMillis() - start) + " milliseconds", 5, view.getSize().height - 5);
        }
    }

    /**
     * Returns this; the executor initializer uses it to name its pool.
     */
    private BasicTreeMapUI getSelf() {
        return this;
    }

}
