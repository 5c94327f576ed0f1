/*
 * Turns a drawing into a per-pixel average-colour image. The drawing paints into the inherited
 * accumulators: overlay counts hits per pixel, and rgb sums their colour channels. prepare divides
 * each sum by its count and writes the result into a WritableImage, and render paints that image
 * onto a GraphicsContext. Pixels are stored row-major, so index i is x = i % width, y = i / width.
 */
package com.daltevex.crossplatform.javafx.layer;

import com.daltevex.crossplatform.AbstractAveragingLayer;
import com.daltevex.igraphics.IDrawing;
import com.daltevex.utils.ConcurrentUtils;

import java.awt.Color;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

public class AveragingJavaFXLayer extends AbstractAveragingLayer implements JavaFXLayer {
  /**
   * Clamped so the processor count used for the pool sizes is at least one.
   */
  private final static int processors = Math.max(Runtime.getRuntime().availableProcessors(), 1);
  private final static ExecutorService executor = ConcurrentUtils.newFixedThreadPool(AveragingJavaFXLayer.class.getSimpleName(), processors / 2, processors);

  private final IDrawing drawing;
  private final boolean averaging;

  private WritableImage image;

  public AveragingJavaFXLayer(IDrawing drawing, boolean averaging) {
    this.drawing = drawing;
    this.averaging = averaging;

    // Because the inherited fields are passed back in, the sizes always compare equal, so this
    // only reaches clearBuffers, which does nothing while image is still null.
    resize(width, height);
  }

  @Override
  public void prepare(int width, int height) {
    resize(width, height);

    // resize has already rebuilt or zeroed the buffers, and drawing is skipped for an inactive
    // drawing or a non-positive size.
    if (drawing.isActive() && width > 0 && height > 0) {
      // g is the inherited graphics that fills overlay and rgb, and the drawing is sized by the
      // fields resize just set.
      drawing.draw(g, null, this.width, this.height);

      PixelWriter pixelWriter = image.getPixelWriter();

      for (int i = 0; i < overlay.length; i++) {
        int o = overlay[i];
        if (o > 0) {
          // Each channel sum is divided by the hit count, so two hits whose red values sum to 0.8
          // average to 0.4; the asserts check that each channel lands in 0..1.
          float rgbRed = rgb[i][0], rgbGreen = rgb[i][1], rgbBlue = rgb[i][2];
          rgbRed /= o;
          rgbGreen /= o;
          rgbBlue /= o;
          assert rgbRed >= 0 && rgbRed <= 1 : rgbRed + ", " + rgb[i][0] + ", " + o;
          assert rgbGreen >= 0 && rgbGreen <= 1 : rgbGreen + ", " + rgb[i][1] + ", " + o;
          assert rgbBlue >= 0 && rgbBlue <= 1 : rgbBlue + ", " + rgb[i][2] + ", " + o;

          // java.awt.Color built from three floats is fully opaque, so getRGB yields an ARGB int
          // with alpha 0xFF.
          int argb = new Color(rgbRed, rgbGreen, rgbBlue).getRGB();
          pixelWriter.setArgb(i % width, i / width, argb);
        } else {
          // 0xFFFFFF has a zero alpha byte in ARGB, so pixels that were never hit are written as
          // transparent.
          pixelWriter.setArgb(i % width, i / width, 0xFFFFFF);
        }
      }
    }

    if (averaging) {
      // applyImage returns its argument unchanged, so image keeps the same buffer.
      image = applyImage(image);
    }
  }

  void resize(int width, int height) {
    // Buffers are rebuilt only when the size changes to a positive one. Otherwise the existing
    // buffers are zeroed, so the next draw accumulates from nothing.
    if (this.width != width || this.height != height) {
      if (width > 0 && height > 0) {
        WritableImage newImage = new WritableImage(width, height);
        int[] newOverlay = new int[width * height];
        float[][] newRGB = new float[width * height][3];
        // Replaces each row created by the two-dimensional allocation with a fresh zeroed triple.
        for (int i = 0; i < newRGB.length; i++) {
          newRGB[i] = new float[3];
        }

        // The fields are assigned only after every new buffer exists, so size and arrays change
        // together.
        this.width = width;
        this.height = height;
        this.image = newImage;
        this.overlay = newOverlay;
        this.rgb = newRGB;

        // The inherited cx1, cy1, cx2 and cy2 are set to the full pixel range, for example 0..199
        // by 0..99 for a 200 by 100 layer.
        this.cx1 = 0;
        this.cy1 = 0;
        this.cx2 = width - 1;
        this.cy2 = height - 1;
      } else {
        clearBuffers();
      }
    } else {
      clearBuffers();
    }
  }

  @Override
  public void render(GraphicsContext context) {
    // Nothing is painted while the drawing is inactive or before any image has been allocated.
    if (drawing.isActive() && image != null) {
      context.drawImage(image, 0, 0);
    }
  }

  private WritableImage applyImage(WritableImage image) {
    return image;
  }

  void clearBuffers() {
    // A null image means overlay and rgb were never allocated, so they are left untouched.
    if (image != null) {
      Arrays.fill(overlay, 0);
      for (float[] floats : rgb) {
        floats[0] = 0f;
        floats[1] = 0f;
        floats[2] = 0f;
      }
    }
  }
}
