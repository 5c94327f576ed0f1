/*
 * Opens the application window: a new JFrame that exits the JVM when closed. The given component
 * sits in the centre of a BorderLayout, so it fills the 800 by 400 frame. The frame is then shown
 * and brought to the front.
 */
package com.daltevex.crossplatform.swing;

import com.daltevex.crossplatform.CPApplicationContext;
import com.daltevex.crossplatform.CPComponent;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class SwingApplicationContext implements CPApplicationContext<JComponent> {
    @Override
    public void setup(CPComponent<JComponent> component) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(component.getNativeComponent(), BorderLayout.CENTER);
        frame.setSize(800, 400);
        frame.setVisible(true);
        frame.toFront();
    }
}
