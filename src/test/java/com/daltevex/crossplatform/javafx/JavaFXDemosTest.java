/*
 * Tests the JavaFX demos by running all scene work on the FX application thread. Canvas snapshots
 * are returned to the test thread through a FutureTask, and their pixels are checked there.
 */
package com.daltevex.crossplatform.javafx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltevex.crossplatform.CPTest;
import com.daltevex.crossplatform.javafx.layer.DirectJavaFXLayer;
import com.daltevex.igraphics.javafx.IGraphicsApp;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.canvas.Canvas;
import javafx.scene.image.PixelReader;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JavaFXDemosTest {

    @BeforeAll
    static void startToolkit() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        try {
            // Platform.startup throws IllegalStateException when the toolkit is already running,
            // for example when another test class in the same JVM started it; the latch is then
            // released here instead.
            Platform.startup(started::countDown);
        } catch (IllegalStateException alreadyStarted) {
            started.countDown();
        }
        started.await();
        // Keeps the FX runtime alive after the last window closes; the click test closes its
        // stage, and later tests still need the platform.
        Platform.setImplicitExit(false);
    }

    private static <T> T onFxThread(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        Platform.runLater(task);
        // Waits at most 20 seconds. An exception thrown on the FX thread comes back wrapped in an
        // ExecutionException, and a hung task gives a TimeoutException.
        return task.get(20, TimeUnit.SECONDS);
    }

    @Test
    void theDrawingTabFillsARedRectangleInsetTwentyPixelsThroughADirectLayer() throws Exception {
        PixelReader pixels = onFxThread(() -> {
            Canvas canvas = new Canvas(100, 80);
            DirectJavaFXLayer layer = new DirectJavaFXLayer(new CPTest<>(JavaFXFactory.getInstance()).getIDrawing());
            layer.prepare(100, 80);
            layer.render(canvas.getGraphicsContext2D());
            return canvas.snapshot(null, null).getPixelReader();
        });
        // A 100 by 80 canvas inset by 20 leaves red on x 20..79 and y 20..59. (19,40) lies just
        // left of that and (50,60) just below it, and both read as white, the default fill of a
        // snapshot.
        assertEquals(Color.RED, pixels.getColor(20, 20));
        assertEquals(Color.RED, pixels.getColor(79, 59));
        assertEquals(Color.WHITE, pixels.getColor(19, 40));
        assertEquals(Color.WHITE, pixels.getColor(50, 60));
    }

    @Test
    void aClickSelectsTheTopmostRectangleUnderTheMouseAndOutlinesItInRed() throws Exception {
        PixelReader pixels = onFxThread(() -> {
            Stage stage = new Stage();
            new IGraphicsApp().start(stage);
            // The app's root is a StackPane whose first child is the drawing canvas.
            Canvas canvas = (Canvas) ((StackPane) stage.getScene().getRoot()).getChildren().get(0);
            // (200, 100) lies in the first and the second rectangle; the second is drawn on top.
            canvas.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 200, 100, 200, 100, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, true, null));
            PixelReader reader = canvas.snapshot(null, null).getPixelReader();
            stage.close();
            return reader;
        });
        // The selected second rectangle is sampled at (150,200) and the first at (50,100). The red
        // outline lifts red clearly above green, while the unselected first rectangle has red and
        // green equal within 0.01.
        Color second = pixels.getColor(150, 200);
        Color first = pixels.getColor(50, 100);
        assertTrue(second.getRed() - second.getGreen() > 0.3, second.toString());
        assertEquals(first.getRed(), first.getGreen(), 0.01, first.toString());
    }
}
