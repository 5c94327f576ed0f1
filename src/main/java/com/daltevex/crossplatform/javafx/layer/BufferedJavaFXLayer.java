/*
 * Renders a drawing onto an offscreen JavaFX Canvas and copies the result into a WritableImage,
 * which render then paints onto the target context. prepare first resizes or clears the canvas,
 * then may set a global alpha from the palette's red channel at its two ends. It then draws and
 * snapshots on the JavaFX Application Thread, blocking the caller until the copy is done.
 * runAndWait is the public helper that performs that thread hand-off.
 */
package com.daltevex.crossplatform.javafx.layer;

import com.daltevex.crossplatform.CPCanvas;
import com.daltevex.igraphics.CPColor;
import com.daltevex.igraphics.IDrawing;
import com.daltevex.igraphics.javafx.JavaFXIGraphics;

import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.WritableImage;

public class BufferedJavaFXLayer implements JavaFXLayer {
  private final IDrawing drawing;
  private final boolean enabled;

  private CPCanvas.PaletteProvider paletteProvider;
  /**
   * While this is null, the palette-derived alpha below is applied.
   */
  private Double fixedAlpha;

  /**
   * These stay zero until the first positive resize, so the first prepare with a positive size
   * always allocates a canvas and an image.
   */
  private int width;
  private int height;
  private Canvas canvas;
  private WritableImage image;


  public BufferedJavaFXLayer(IDrawing drawing, boolean enabled, CPCanvas.PaletteProvider paletteProvider) {
    this.drawing = drawing;
    this.enabled = enabled;
    this.paletteProvider = paletteProvider;
  }

  public BufferedJavaFXLayer(IDrawing drawing, boolean enabled) {
    this.drawing = drawing;
    this.enabled = enabled;
  }

  @Override
  public void prepare(int width, int height) {
    // A size change rebuilds the canvas and image, while an unchanged or non-positive size clears
    // the existing canvas instead.
    resize(width, height);

    if (drawing.isActive() && canvas != null) {
      GraphicsContext gc = canvas.getGraphicsContext2D();
      if (enabled) {
      }
      // Alpha compares the palette's red at 0 and at 1. With red 0.2 at 0 and 0.8 at 1, red2 > red
      // gives alpha 0.2 / 0.8 = 0.25.
      if (paletteProvider != null) {
        CPColor color = paletteProvider.getPalette().getColor(0.);
        CPColor color2 = paletteProvider.getPalette().getColor(1.);
        // Channels are scaled from 0..255 to 0..1, so 51 becomes 0.2.
        float red = color.getRed() / (float) 255;
        float red2 = color2.getRed() / (float) 255;

        if (red2 > red) {
          if (fixedAlpha == null) {
            gc.setGlobalAlpha(red / red2);
          }
        } else if (fixedAlpha == null) {
          // With red 0.8 at 0 and 0.2 at 1, alpha is 0.25; equal reds of 1 give alpha 1.
          gc.setGlobalAlpha(red2 < 1 ? (1 - red) / (1 - red2) : 1);
        }
      }

      // A fresh JavaFXIGraphics wraps the canvas context on each prepare, sized by the fields
      // resize set.
      drawing.draw(new JavaFXIGraphics(gc), null, this.width, this.height);
      // The snapshot copies the finished canvas into image, and image is all that render reads.
      snapshotTo(canvas, image);
    }
  }

  void resize(int width, int height) {
    if (this.width != width || this.height != height) {
      if (width > 0 && height > 0) {
        // Canvas and image are replaced together, so both always share the current width and
        // height.
        canvas = new Canvas(width, height);
        WritableImage newImage = new WritableImage(width, height);
        this.width = width;
        this.height = height;
        this.image = newImage;
      } else {
        clearCanvas();
      }
    } else {
      clearCanvas();
    }
  }

  void clearCanvas() {
    // Clearing the whole canvas lets each prepare draw onto empty pixels rather than over the
    // previous frame.
    if (drawing.isActive() && canvas != null) {
      canvas.getGraphicsContext2D().clearRect(0, 0, canvas.getWidth(), canvas.getHeight());
    }
  }

  @Override
  public void render(GraphicsContext context) {
    // image is null until prepare has seen a positive size.
    context.drawImage(image, 0, 0);
  }

  /**
   * Takes a snapshot of the canvas into the image on the FX Application
   * Thread and waits until it has been completed.
   */
  private static void snapshotTo(final Canvas canvas, final WritableImage image) {
    Runnable snapshotTask = new Runnable() {
      public void run() {
        canvas.snapshot(new SnapshotParameters(), image);
      }
    };

    runAndWait(snapshotTask);
  }

  /**
   * Runs action on the JavaFX Application Thread and returns once it has finished. If the caller
   * is already on that thread, the action runs inline.
   */
  public static void runAndWait(Runnable action) {
    // A null action is rejected before any thread hand-off.
    if (action == null)
      throw new NullPointerException("action");

    // run synchronously on JavaFX thread
    if (Platform.isFxApplicationThread()) {
      action.run();
      return;
    }

    // queue on JavaFX thread and wait for completion
    final CountDownLatch doneLatch = new CountDownLatch(1);
    Platform.runLater(new Runnable() {
      public void run() {
        try {
          action.run();
        }
        finally {
          // Counting down in finally releases the waiting caller even if action throws, and that
          // exception is not rethrown to the caller.
          doneLatch.countDown();
        }
      }
    });

    try {
      // If the waiting thread is interrupted, the wait ends and the method returns without the
      // action necessarily having finished.
      doneLatch.await();
    }
    catch (InterruptedException e) {
      // ignore exception
    }
  }
}
