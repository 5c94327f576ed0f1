package com.daltevex.igraphics.swing;

import com.daltevex.igraphics.IGraphics;
import com.daltevex.igraphics.Point;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Component that paints through render, and on a click renders once more without a graphics
 * context as a pick pass, so the callback of the topmost shape under the mouse is called.
 */
public abstract class IComponent extends JComponent {

    public IComponent() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A null graphics context marks this as a pick pass, and render gets the click
                // position.
                SwingIGraphics graphics = new SwingIGraphics(null);
                graphics.beginPick();
                render(graphics, new Point.Double(e.getX(), e.getY()));
                // This comes after render, so every shape under the point has been offered before
                // the topmost one's callback is called.
                graphics.endPick();
            }
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        // A null point tells render that this is a paint, not a pick pass.
        render(new SwingIGraphics((Graphics2D) g), null);
    }

    /**
     * point is the pick location during a pick pass, otherwise null.
     */
    public abstract void render(IGraphics graphics, Point point);
}
