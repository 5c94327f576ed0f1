/*
 * Builds one JavaFX TabPane, adding one tab per addTab call with the component's native node as
 * that tab's content.
 */
package com.daltevex.crossplatform.javafx;

import com.daltevex.crossplatform.CPComponent;
import com.daltevex.crossplatform.CPTabPanel;

import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

public class JavaFXTabPanel implements CPTabPanel<Node> {
  private final TabPane tabPane = new TabPane();

  @Override
  public void addTab(String title, CPComponent<Node> component) {
    Tab tab = new Tab(title);
    tab.setContent(component.getNativeComponent());

    // Each tab is appended to the end of the list, so tabs appear in call order.
    tabPane.getTabs().add(tab);

  }

  @Override
  public TabPane getNativeComponent() {
    return tabPane;
  }
}
