package eye.util.swing;

import eye.util.ExceptionUtil;
import eye.util.FileUtil;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

public class ScreenshotUtil {
	/** the sizes a screenshot can be made in */
	public enum Options {
		blog, medium, small
	}

	/**
	 * Paints the component, at its current size, into an image file; the file's extension (jpg,
	 * png ...) gives the image format.
	 */
	public static void captureExternal(JComponent component, File file) {
		// TYPE_INT_RGB has no alpha, so formats such as jpg can be written; zero width or height
		// makes this throw.
		BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			component.printAll(g);
		} finally {
			// Released even when painting throws.
			g.dispose();
		}
		try {
			FileUtil.ensureDir(file.getAbsoluteFile().getParentFile());
			String name = file.getName();
			// The text after the last dot names the format, the whole name when there is no dot;
			// false means no writer exists for it.
			if (!ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file)) {
				throw new IOException("No image writer for " + file);
			}
		} catch (IOException e) {
			throw ExceptionUtil.wrap(e);
		}
	}
}
