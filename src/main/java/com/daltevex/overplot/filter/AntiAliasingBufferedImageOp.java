package com.daltevex.overplot.filter;

import java.awt.image.BufferedImage;

/**
 * Softens hard pixel edges with a 3x3 weighted average (1 2 1 / 2 4 2 / 1 2 1). Colours are
 * weighted by their alpha, so transparent pixels fade the alpha of their neighbours without
 * tinting them.
 */
public class AntiAliasingBufferedImageOp {

    /**
     * These are row and column weights whose products form the 3x3 kernel, with the centre at 2 *
     * 2 = 4.
     */
    private static final int[] WEIGHTS = {1, 2, 1};

    /**
     * A null destination gets a new ARGB image of the source's size, which is returned.
     */
    public BufferedImage filter(BufferedImage src, BufferedImage dst) {
        final int width = src.getWidth();
        final int height = src.getHeight();
        if (dst == null) {
            dst = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }
        final int[] in = src.getRGB(0, 0, width, height, null, 0, width);
        final int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The colour sums hold weight * alpha * channel, at most 16 * 255 * 255 over all
                // nine neighbours.
                long weightSum = 0, alpha = 0, red = 0, green = 0, blue = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        final int nx = x + dx;
                        final int ny = y + dy;
                        // Neighbours outside the image are left out along with their weight, so
                        // edge pixels average only what exists.
                        if (nx >= 0 && ny >= 0 && nx < width && ny < height) {
                            final int argb = in[ny * width + nx];
                            final int a = argb >>> 24;
                            final int weight = WEIGHTS[dx + 1] * WEIGHTS[dy + 1];
                            weightSum += weight;
                            alpha += weight * a;
                            // Each channel is weighted by alpha, so a transparent neighbour adds
                            // nothing to the colour.
                            red += weight * a * ((argb >> 16) & 0xFF);
                            green += weight * a * ((argb >> 8) & 0xFF);
                            blue += weight * a * (argb & 0xFF);
                        }
                    }
                }
                // A pixel whose whole neighbourhood is transparent stays 0, which is transparent
                // black.
                if (alpha > 0) {
                    // Alpha is divided by the weights and the colours by the summed alpha; e.g. an
                    // opaque centre among transparent neighbours gives alpha 4 * 255 / 16 = 63
                    // with its colour unchanged.
                    out[y * width + x] = (int) (alpha / weightSum) << 24 | (int) (red / alpha) << 16
                            | (int) (green / alpha) << 8 | (int) (blue / alpha);
                }
            }
        }
        dst.setRGB(0, 0, width, height, out, 0, width);
        return dst;
    }
}
