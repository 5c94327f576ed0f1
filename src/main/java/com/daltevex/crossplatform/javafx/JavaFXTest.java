/*
 * Launches a JavaFX window with two tabs built from the JavaFX cross-platform factory: a canvas
 * that draws the test drawing as a layer, and the test's own component. start runs once the JavaFX
 * runtime is up. It titles the window from a fixed application model, sizes it to 800 by 400, and
 * then shows the scene.
 */
package com.daltevex.crossplatform.javafx;

import com.daltevex.application.ApplicationModel;
import com.daltevex.application.ApplicationModelFactory;
import com.daltevex.crossplatform.CPCanvas;
import com.daltevex.crossplatform.CPFactory;
import com.daltevex.crossplatform.CPTest;

import javafx.application.Application;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.stage.Stage;

public class JavaFXTest extends Application {

  public static void main(String[] args) {
    launch(args);
  }

  @Override
  public void start(Stage primaryStage) throws Exception {
    // The same factory feeds both CPTest and the canvas, so both yield JavaFX nodes, which the
    // Node casts below rely on.
    final CPFactory factory = JavaFXFactory.getInstance();
    CPTest test = new CPTest(factory);

    ApplicationModel applicationModel = ApplicationModelFactory.HIGH_D_API_V1;

    primaryStage.setTitle(applicationModel.getName() + " " + applicationModel.getVersion() + ", Copyright (c) " + applicationModel.getCopyright() + " " + applicationModel.getEdition());
    primaryStage.setWidth(800);
    primaryStage.setHeight(400);

    TabPane tabPane = new TabPane();

    {
      Tab tab = new Tab("Drawing");
      CPCanvas canvas = factory.createCanvas();
      // The test drawing is registered as a canvas layer, so the canvas renders it.
      canvas.addLayer(test.getIDrawing());
      tab.setContent((Node)canvas.getNativeComponent());
      tabPane.getTabs().addAll(new Tab[] { tab});
    }

    {
      Tab tab = new Tab("Test");
      // The test component's native form is cast to Node so it can become tab content.
      tab.setContent((Node)test.getNativeComponet());
      tabPane.getTabs().addAll(new Tab[]{tab});
    }
    // The scene takes its root from the TabPane, so both tabs are in the window that show
    // displays.
    primaryStage.setScene(new Scene(tabPane));
    primaryStage.show();
  }
}
