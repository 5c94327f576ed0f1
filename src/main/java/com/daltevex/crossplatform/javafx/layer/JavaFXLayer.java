/*
 * A two-phase layer contract: prepare receives the current pixel size, then render paints onto a
 * GraphicsContext.
 */
package com.daltevex.crossplatform.javafx.layer;

import javafx.scene.canvas.GraphicsContext;

public interface JavaFXLayer {
  void prepare(int width, int height);

  void render(GraphicsContext graphicsContext2D);
}
