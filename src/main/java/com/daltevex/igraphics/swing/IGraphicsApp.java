/*
 * Opens a window showing three fixed rectangles and lets a callback select one of them, after
 * which that rectangle is outlined in red. The rectangle table and a single selection are captured
 * by an anonymous IComponent. Its render method passes each rectangle's index and a shared
 * callback into the fill and draw calls. When the callback is invoked with an index, it stores
 * that index as the selection and repaints, so the next render uses the new outline color.
 */
package com.daltevex.igraphics.swing;

import com.daltevex.igraphics.ICallback;
import com.daltevex.igraphics.IGraphics;
import com.daltevex.igraphics.Point;
import com.daltevex.igraphics.Rectangle2D;
import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.implementation.SimpleSingleSelection;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class IGraphicsApp {
    public IGraphicsApp() {

        // Each row is x, y, width, height, and the row's position is the index used as its
        // selectable identity; for example, row 1 spans x from 150 to 290.
        final double[][] rectangles = {
                {50, 50, 200, 200},
                {150, 28, 140, 300},
                {300, 48, 100, 30}
        };

        final MutableSingleSelection<Integer> selection = new SimpleSingleSelection<>();

        IComponent iComponent = new IComponent() {
            // The callback is declared with the raw type, so callingBack receives an Object and
            // casts it to Integer before selecting.
            ICallback<Integer> callback = new ICallback() {
                public void select(Integer integer) {
                    selection.setSelected(integer);
                    // This is the enclosing component's repaint, so the following render reads the
                    // updated selection.
                    repaint();
                }

                @Override
                public void callingBack(Object value) {
                    select((Integer) value);
                }
            };

            @Override
            public void render(IGraphics iGraphics, Point contentTransform) {
                // The cast gives access to the underlying Graphics2D for setting colors; that
                // context can be null, hence the checks before each setColor.
                SwingIGraphics g = (SwingIGraphics) iGraphics;

                for (int i = 0; i < rectangles.length; i++) {
                    double[] rectangle = rectangles[i];

                    if (g.getContext() != null) g.getContext().setColor(Color.darkGray);
                    // Filling comes before drawing so the outline stays visible on top of the
                    // fill.
                    g.fill(new Rectangle2D.Double(rectangle[0], rectangle[1], rectangle[2], rectangle[3]), contentTransform, i, callback);

                    // Red marks the selected index and black marks all others.
                    if (g.getContext() != null) g.getContext().setColor(selection.isSelected(i) ? Color.red : Color.black);
                    g.draw(new Rectangle2D.Double(rectangle[0], rectangle[1], rectangle[2], rectangle[3]), contentTransform, i, callback);
                }
            }
        };

        JFrame frame = new JFrame("IGraphics");
        frame.setSize(800, 500);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(iComponent);
        // Passing null centers the frame on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    public static void main(String[] args) {
        // The frame is built on the Swing event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new IGraphicsApp();
            }
        });
    }
}
