/*
 * Starts a JavaFX window that shows three overlapping rectangles on a canvas filling the window.
 * Each render fills every rectangle dark grey and outlines it in red when its index is selected,
 * or black otherwise. The index and a callback are passed to the graphics so that a click can
 * choose a rectangle; the selection is then recorded and the canvas repainted.
 */
package com.daltevex.igraphics.javafx;

import com.daltevex.igraphics.ICallback;
import com.daltevex.igraphics.IGraphics;
import com.daltevex.igraphics.Point;
import com.daltevex.igraphics.Rectangle2D;
import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.implementation.SimpleSingleSelection;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

public class IGraphicsApp extends Application {

    public void start(final Stage stage) throws Exception {
        stage.setTitle("IGraphics");

        final double width = 600;
        final double height = 600;

        stage.setWidth(width);
        stage.setHeight(height);
        StackPane root = new StackPane();
        // Each row is x, y, width, height, and the row's index is the selection key.
        final double[][] rects2D = {{50, 50, 200, 200}, {150, 28, 140, 300}, {300, 48, 100, 30}};

        final MutableSingleSelection<Integer> selection = new SimpleSingleSelection<Integer>();
        ICanvas application = new ICanvas() {

            ICallback<Integer> callback = new ICallback<Integer>() {
                public void select(Integer integer) {
                    // Repainting right after the selection changes is what makes the new red
                    // outline appear.
                    selection.setSelected(integer);
                    repaint();
                }

                @Override
                public void callingBack(Integer integer) {
                    select(integer);
                }
            };

            @Override
            public void render(IGraphics graphics, Point point) {
                JavaFXIGraphics javaFXIGraphics = (JavaFXIGraphics) graphics;
                for (int i = 0; i < rects2D.length; i++) {
                    double[] rect2D = rects2D[i];
                    // During a click pass ICanvas supplies graphics without a context, so colour
                    // setting is skipped and only the pick arguments matter.
                    if (javaFXIGraphics.getContext() != null) javaFXIGraphics.getContext().setFill(Color.DARKGRAY);
                    javaFXIGraphics.fill(new Rectangle2D.Double(rect2D[0], rect2D[1], rect2D[2], rect2D[3]), point, i, callback);

                    if (javaFXIGraphics.getContext() != null)
                        javaFXIGraphics.getContext().setStroke(selection.isSelected(i) ? Color.RED : Color.BLACK);
                    javaFXIGraphics.draw(new Rectangle2D.Double(rect2D[0], rect2D[1], rect2D[2], rect2D[3]), point, i, callback);
                }

            }
        };

        // Binding to the pane makes the canvas follow the window size, and ICanvas repaints on
        // each width or height change.
        application.widthProperty().bind(root.widthProperty());
        application.heightProperty().bind(root.heightProperty());
        root.getChildren().add(application);

        Scene scene = new Scene(root);

        stage.setScene(scene);
        stage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
