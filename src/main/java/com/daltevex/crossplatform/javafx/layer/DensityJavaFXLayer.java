/*
 * Turns a drawing into a density heat map. Drawing into the inherited graphics fills overlay, a
 * per-pixel hit count. prepare then maps each count through the pressure curve to a palette colour
 * in a WritableImage. resize keeps the image and overlay matched to the size, and render paints
 * the image while the drawing is active.
 */
package com.daltevex.crossplatform.javafx.layer;

import com.daltevex.crossplatform.AbstractDensityLayer;
import com.daltevex.crossplatform.CPCanvas;
import com.daltevex.igraphics.IDrawing;
import com.daltevex.igraphics.pressure.Pressure;
import com.daltevex.utils.ConcurrentUtils;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

public class DensityJavaFXLayer extends AbstractDensityLayer implements JavaFXLayer {
  private final static int processors = Math.max(Runtime.getRuntime().availableProcessors(), 1);
  private final static ExecutorService executor = ConcurrentUtils.newFixedThreadPool(DensityJavaFXLayer.class.getSimpleName(), processors / 2, processors);
  private final IDrawing drawing;
  private final boolean preserveImage;

  private final Pressure pressure;
  private final CPCanvas.PaletteProvider paletteProvider;
  private WritableImage image;

  public DensityJavaFXLayer(IDrawing drawing, int width, int height, boolean preserveImage, Pressure pressure, CPCanvas.PaletteProvider palette) {
    this.drawing = drawing;
    this.preserveImage = preserveImage;

    // resize uses only the size and buffers, so it can run before pressure and palette are set.
    resize(width, height);

    this.pressure = pressure;
    this.paletteProvider = palette;
  }

  @Override
  public void prepare(int width, int height) {
    // Resizing, drawing and colouring are all skipped for an inactive drawing or a non-positive
    // size, so the previous image stays.
    if (drawing.isActive() && width > 0 && height > 0) {

      resize(width, height);

      drawing.draw(g, null, this.width, this.height);

      // The largest hit count sets the top of the density scale, so counts up to 5 give maxDensity
      // = transform(5).
      int maxOverlay = maxOverlay();

      double minDensity = pressure.transform(1.);
      double maxDensity = pressure.transform(maxOverlay);

      PixelWriter pixelWriter = image.getPixelWriter();

      // densityRange spans transform(1) to transform(maxOverlay), and each count's palette index
      // below is scaled by it.
      double densityRange = maxDensity - minDensity;

      for (int i = 0; i < overlay.length; i++) {
        int o = overlay[i];
        if (o > 0) {
          // If transform(o) is 2, densityRange is 4 and the palette holds 9 colours, the index is
          // (int)(2 * 8 / 4) = 4.
          int paletteIndex = (int) (pressure.transform(o) * (paletteProvider.getPalette().getColorCount() - 1) / densityRange);
          // Row-major index i is written at x = i % width, y = i / width.
          pixelWriter.setArgb(i % width, i / width, paletteProvider.getPalette().getColor(paletteIndex).getRGB());
        } else {
          // 0xFFFFFF has a zero alpha byte in ARGB, so pixels that were never hit are written as
          // transparent.
          pixelWriter.setArgb(i % width, i / width, 0xFFFFFF);
        }
      }

      if (preserveImage) {
        image = applyImage(image);
      }
    }
  }

  void resize(int width, int height) {
    // A size change allocates a new image and a zeroed overlay, while the same size reuses them
    // after zeroing.
    if (this.width != width || this.height != height) {
      WritableImage newImage = new WritableImage(width, height);
      int[] newOverlay = new int[width * height];

      this.width = width;
      this.height = height;
      this.image = newImage;
      this.overlay = newOverlay;

      // The inherited cx1, cy1, cx2 and cy2 are set to the full pixel range, for example 0..199 by
      // 0..99 for a 200 by 100 layer.
      this.cx1 = 0;
      this.cy1 = 0;
      this.cx2 = width - 1;
      this.cy2 = height - 1;
    } else {
      clearBuffers();
    }
  }

  @Override
  public void render(GraphicsContext context) {
    if (drawing.isActive() && image != null) {
      context.drawImage(image, 0, 0);
    }
  }

  private WritableImage applyImage(WritableImage image) {
    return image;
  }

  void clearBuffers() {
    // A null image means overlay was never allocated, so there is nothing to zero.
    if (image != null) {
      Arrays.fill(overlay, 0);
    }
  }

  /**
   * A linear scan that returns 0 for an all-zero overlay, in which case no pixel reaches the
   * palette lookup.
   */
  int maxOverlay() {
    int maxOverlay = 0;
    for (int o : overlay) {
      if (o > maxOverlay) {
        maxOverlay = o;
      }
    }
    return maxOverlay;
  }
}
