// Stands in for RomainImageUtil of the "Filthy Rich Clients" examples (not served): loads an image in
// the screen's own pixel format, which draws fastest.
package org.filthy;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class RomainImageUtil {

	public static BufferedImage loadCompatibleImage(URL resource) throws IOException {
		BufferedImage image = ImageIO.read(resource);
		if (image == null) {
			throw new IOException("Not an image: " + resource);
		}
		if (GraphicsEnvironment.isHeadless()) {
			return image;
		}
		BufferedImage compatible = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration()
				.createCompatibleImage(image.getWidth(), image.getHeight(), Transparency.TRANSLUCENT);
		Graphics2D g = compatible.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return compatible;
	}
}
