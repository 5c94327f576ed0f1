/*
 * Tests the Swing demos: a buffered layer drawn straight into an image, and the running app's
 * component, clicked and then painted on the event dispatch thread.
 */
package com.daltevex.crossplatform.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltevex.crossplatform.CPTest;
import com.daltevex.crossplatform.swing.layer.BufferedSwingLayer;
import com.daltevex.igraphics.swing.IComponent;
import com.daltevex.igraphics.swing.IGraphicsApp;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SwingDemosTest {

    @Test
    void theDrawingTabFillsARedRectangleInsetTwentyPixelsThroughABufferedLayer() {
        BufferedSwingLayer layer = new BufferedSwingLayer(new CPTest<>(SwingFactory.getInstance()).getIDrawing(), true);
        layer.prepare(100, 80);
        BufferedImage image = new BufferedImage(100, 80, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        layer.render(graphics);
        graphics.dispose();

        // Red covers x 20..79 and y 20..59 of the 100 by 80 image. The pixels just outside,
        // (19,40) and (50,60), keep alpha 0, so the layer paints nothing there.
        assertEquals(Color.RED.getRGB(), image.getRGB(20, 20));
        assertEquals(Color.RED.getRGB(), image.getRGB(79, 59));
        assertEquals(0, image.getRGB(19, 40) >>> 24);
        assertEquals(0, image.getRGB(50, 60) >>> 24);
    }

    @Test
    void aClickSelectsTheTopmostRectangleUnderTheMouseAndOutlinesItInRed() throws Exception {
        // MouseEvent's class set-up takes the toolkit lock: done before the window shows, it can't
        // deadlock with the toolkit thread dispatching the window's first crossing event.
        Class.forName(MouseEvent.class.getName());
        // Builds the app on the event dispatch thread and waits for it, so its frame exists before
        // the frames are searched.
        SwingUtilities.invokeAndWait(IGraphicsApp::new);
        JFrame frame = null;
        for (Frame f : Frame.getFrames()) {
            // Only displayable frames count, because Frame.getFrames can still list frames that
            // were disposed earlier.
            if ("IGraphics".equals(f.getTitle()) && f.isDisplayable()) {
                frame = (JFrame) f;
            }
        }
        IComponent component = (IComponent) frame.getContentPane().getComponent(0);
        // The image is opaque RGB, so the assertions compare whole colours without alpha.
        BufferedImage image = new BufferedImage(400, 350, BufferedImage.TYPE_INT_RGB);
        try {
            // The click and the paint run in one task on the dispatch thread, so the paint sees
            // the selection that the click made.
            SwingUtilities.invokeAndWait(() -> {
                // (200, 100) lies in the first and the second rectangle; the second is drawn on top.
                component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, 0, 0, 200, 100, 1, false));
                Graphics2D graphics = image.createGraphics();
                component.paint(graphics);
                graphics.dispose();
            });
        } finally {
            // Disposes the frame even if dispatching or painting throws, so no window stays open
            // for later tests.
            frame.dispose();
        }
        // The selected second rectangle's outline is red at (150,200), while the first rectangle
        // at (50,100) and the point (300,60) stay black.
        assertEquals(Color.RED.getRGB(), image.getRGB(150, 200));
        assertEquals(Color.BLACK.getRGB(), image.getRGB(50, 100));
        assertEquals(Color.BLACK.getRGB(), image.getRGB(300, 60));
    }
}
