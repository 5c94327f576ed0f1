/*
 * Launcher that shows a CPTest drawing on a Swing canvas and the test's own component as two tabs
 * in an 800 by 500 window, centred on screen and exiting when closed.
 */
package com.daltevex.crossplatform.swing;

import com.daltevex.crossplatform.CPCanvas;
import com.daltevex.crossplatform.CPFactory;
import com.daltevex.crossplatform.CPTest;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

public class SwingTest<Component, Font> {

    public static void main(String[] args) {
        CPFactory factory = SwingFactory.getInstance();

        CPTest test = new CPTest<>(factory);

        JTabbedPane pane = new JTabbedPane();
        CPCanvas canvas = factory.createCanvas();
        // The buffered layer is queued here but only prepared once the canvas is showing, which
        // happens when setVisible is called below.
        canvas.addBufferedLayer(test.getIDrawing());
        // These casts work because the Swing factory's native components are JComponents.
        pane.add("Drawing", (java.awt.Component) canvas.getNativeComponent());
        pane.add("Test", (java.awt.Component) test.getNativeComponet());

        JFrame frame = new JFrame("Hello from the High-D World!");
        frame.setSize(800, 500);

        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        frame.getContentPane().add(pane);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);

    }
}
