/*
 * Exposes a JavaFX Rectangle shape through the cross-platform rectangle interface. Every geometry
 * query and hit test is delegated to it, and the same native instance is handed out.
 */
package com.daltevex.crossplatform.javafx;

import com.daltevex.crossplatform.CPRectangle;

import javafx.scene.shape.Rectangle;

public class JavaFXRectangle implements CPRectangle<Rectangle> {
  private final Rectangle rectangle;

  /**
   * The integer arguments become the Rectangle's double properties, so x = 10 is later read back
   * as 10.0.
   */
  public JavaFXRectangle(int x, int y, int width, int height) {
    this.rectangle = new Rectangle(x, y, width, height);
  }

  @Override
  public double getX() {
    return rectangle.getX();
  }

  @Override
  public double getY() {
    return rectangle.getY();
  }

  @Override
  public double getWidth() {
    return rectangle.getWidth();
  }

  @Override
  public double getHeight() {
    return rectangle.getHeight();
  }

  @Override
  public boolean contains(double x, double y) {
    // Uses the shape's own hit test in its local coordinates.
    return rectangle.contains(x, y);
  }

  @Override
  public Rectangle getNativeRectangle() {
    return rectangle;
  }
}
