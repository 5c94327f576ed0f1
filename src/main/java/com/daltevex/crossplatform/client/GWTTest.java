package com.daltevex.crossplatform.client;

import com.daltevex.crossplatform.CPCanvas;
import com.daltevex.crossplatform.CPFactory;
import com.daltevex.crossplatform.CPTabPanel;
import com.daltevex.crossplatform.CPTest;
import com.daltevex.crossplatform.gwt.GWTApplicationContext;
import com.google.gwt.core.client.EntryPoint;

/**
 * The GWT side's start (module com.daltevex.crossplatform.GWTTest), twin of SwingTest and
 * JavaFXTest.
 */
public class GWTTest implements EntryPoint {

    /**
     * Shows two tabs: the canvas with the test drawing in a buffered layer, and the test's own
     * component.
     */
    @Override
    public void onModuleLoad() {
        CPFactory factory = GWTFactory.getInstance();

        CPTest test = new CPTest<>(factory);

        CPTabPanel pane = factory.createTabPanel();
        CPCanvas canvas = factory.createCanvas();
        canvas.addBufferedLayer(test.getIDrawing());
        pane.addTab("Drawing", canvas);
        pane.addTab("Test", factory.createComponent(test.getNativeComponet()));

        new GWTApplicationContext().setup(pane);
    }
}
