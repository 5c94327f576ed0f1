/*
 * Wraps a JTabbedPane. Each addTab call adds the component's native JComponent as a new tab titled
 * with the given name, and tabs appear in the order they are added.
 */
package com.daltevex.crossplatform.swing;

import com.daltevex.crossplatform.CPComponent;
import com.daltevex.crossplatform.CPTabPanel;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class SwingTabPanel implements CPTabPanel<JComponent> {
    private final JTabbedPane tabbedPane = new JTabbedPane();

    @Override
    public void addTab(String name, CPComponent<JComponent> component) {
        tabbedPane.add(name, component.getNativeComponent());
    }

    @Override
    public JTabbedPane getNativeComponent() {
        return tabbedPane;
    }
}
