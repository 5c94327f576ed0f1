/*
 * Installs the main window in a GWT page by adding its native widget to the RootLayoutPanel, which
 * lays it out over the browser window.
 */
package com.daltevex.crossplatform.gwt;

import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.daltevex.crossplatform.CPApplicationContext;
import com.daltevex.crossplatform.CPComponent;

public class GWTApplicationContext implements CPApplicationContext<Widget> {

    public GWTApplicationContext() {

    }

    @Override
    public void setup(CPComponent<Widget> mainWindow) {
        RootLayoutPanel.get().add(mainWindow.getNativeComponent());
    }
}
