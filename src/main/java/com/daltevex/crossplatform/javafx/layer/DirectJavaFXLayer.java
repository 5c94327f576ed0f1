/*
 * Draws straight onto the target context at render time, with no buffer. prepare only records the
 * size, and render passes that size to the drawing on each call.
 */
package com.daltevex.crossplatform.javafx.layer;

import com.daltevex.igraphics.IDrawing;
import com.daltevex.igraphics.javafx.JavaFXIGraphics;

import javafx.scene.canvas.GraphicsContext;

public class DirectJavaFXLayer implements JavaFXLayer {
  private final IDrawing drawing;
  private double width = 0, height = 0;

  public DirectJavaFXLayer(IDrawing drawing) {
    this.drawing = drawing;
  }

  @Override
  public void prepare(int width, int height) {
    // Stored as doubles because the drawing call in render takes them in that form.
    this.width = width;
    this.height = height;
  }

  @Override
  public void render(GraphicsContext gc) {

    if (drawing.isActive()) {
      // A new JavaFXIGraphics wraps the given context on each call, and an inactive drawing paints
      // nothing.
      drawing.draw(new JavaFXIGraphics(gc), null, width, height);
    }
  }
}
