/*
 * Shows a cross-platform component's JavaFX node in a stage. setup sizes the stage to 800 by 400,
 * centres the node in a BorderPane, sets that pane as a new scene's root and shows the stage.
 */
package com.daltevex.high_d.javafx;

import com.daltevex.crossplatform.CPApplicationContext;
import com.daltevex.crossplatform.CPComponent;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

public class JavaFXApplicationContext implements CPApplicationContext<Node> {

    private final Stage stage;


    public JavaFXApplicationContext(Stage stage) {
        this.stage = stage;
    }

    /**
     * Each call builds a new scene, which replaces any scene the stage already held.
     */
    public void setup(CPComponent<Node> component) {

        stage.setWidth(800);
        stage.setHeight(400);
        BorderPane rootLayout = new BorderPane();
        rootLayout.setCenter(component.getNativeComponent());

        Scene scene = new Scene(rootLayout);

        stage.setScene(scene);
        stage.show();
    }

}
