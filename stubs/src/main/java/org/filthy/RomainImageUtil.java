// Stands in for org.filthy.RomainImageUtil, outside image code that no registry serves: only the
// member the project calls, loading an image in a layout the screen draws quickly.
package org.filthy;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class RomainImageUtil {

	public static BufferedImage loadCompatibleImage(URL url) throws IOException {
		BufferedImage image = ImageIO.read(url);
		if (image == null) {
			throw new IOException("Not an image: " + url);
		}
		if (GraphicsEnvironment.isHeadless()) {
			return image;
		}
		BufferedImage compatible = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration().createCompatibleImage(image.getWidth(), image.getHeight(), image.getTransparency());
		Graphics2D g = compatible.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return compatible;
	}
}
