/*
 * Loads images from class-path resources and caches them as icons, scaled to a requested width
 * with an optional height cap. Raw images sit in a map whose values are weakly held. Scaled icons
 * go either into a strong map that keeps them until clear(), or into a weak one the collector may
 * empty. Names without an extension get .png, and names without a slash are looked up under
 * lib/images/. A global scale factor above 1 enlarges the requested sizes in getScaledIcon and
 * getProportionIcon.
 */
package eye.util.swing;

import eye.util.ClassLoaderUtil;
import eye.util.ExceptionUtil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.collections4.map.AbstractReferenceMap;
import org.apache.commons.collections4.map.ReferenceMap;
import org.filthy.RomainImageUtil;

public class ImageUtil {

	/**
	 * Strong cache, keyed by the bare name for unscaled icons and by name, width and height for
	 * scaled ones; entries stay until clear().
	 */
	private static Map<String, ImageIcon> icons = new HashMap();
	private static final Map<String, ImageIcon> WEAK_ICONS = new ReferenceMap(
	AbstractReferenceMap.ReferenceStrength.HARD, // keys
	AbstractReferenceMap.ReferenceStrength.WEAK); // values

	private static Map<String, BufferedImage> bufferedImages = new ReferenceMap(
	AbstractReferenceMap.ReferenceStrength.HARD, // keys
	AbstractReferenceMap.ReferenceStrength.WEAK); // values

	/**
	 * Values at or below 1 leave sizes unchanged. Above 1, the compound assignments truncate the
	 * product back to int, e.g. width 25 at scale 1.5 becomes 37.
	 */
	public static float scale = 1.0f;
	
	public static void clear() {
		icons.clear();
		bufferedImages.clear();
		WEAK_ICONS.clear();
	}

	public static ImageIcon getIcon(String name) {
		ImageIcon icon = icons.get(name);
		if (icon != null) {
			return icon;
		} else {
			URL imgURL = getUrl(name);
			icon = new ImageIcon(imgURL);
			icons.put(name, icon);
		}
		return icon;
	}

	/**
	 * A minHeight of -1 means getUnscaledImage applies no height cap.
	 */
	public static ImageIcon getIcon(String name, int width) {
		return getScaledIcon(name, width, -1);
	}

	@Deprecated
	public static ImageIcon getProportionIcon(String name, int width,
			int minHeight) {
		if (name == null) {
			return null;
		}
		if (scale > 1) {
			width *= scale;
			minHeight *= scale;
		}
		// The _U_ suffix keeps these keys apart from getUnscaledIcon's keys for the same name and
		// sizes, because both use the icons map.
		String key = name + "___" + width + "___" + minHeight + "_U_";

		ImageIcon icon = icons.get(key);
		if (icon == null) {

			BufferedImage img = getUnscaledImage(getImage(name), width, minHeight);
			icon = new ImageIcon(img);
			icons.put(key, icon);
		}
		return icon;

	}
	
	public static ImageIcon getScaledIcon(String name, int width,
			int minHeight) {
		if (scale > 1) {
			width *= scale;
			minHeight *= scale;
		}
		return getUnscaledIcon(name, width, minHeight, true);
	}


	public static ImageIcon getUnscaledIcon(String name, int width,
			int minHeight, boolean strong) {
		if (name == null) {
			return null;
		}
		// The strong and weak caches use the same key format but are separate maps, so one name
		// and size can be cached in both.
		Map map = strong ? icons : WEAK_ICONS;
		String key = name + "___" + width + "___" + minHeight;

		ImageIcon icon = (ImageIcon) map.get(key);
		if (icon == null) {
			BufferedImage img = getUnscaledImage(getImage(name), width,
					minHeight);
			icon = new ImageIcon(img);
			map.put(key, icon);
		}
		return icon;

	}

	protected static BufferedImage getImage(String name) {
		BufferedImage image = (BufferedImage) bufferedImages.get(name);

		// Images stay cached only while something else still references them, since the map's
		// values are weak; a load failure is rethrown wrapped.
		if (image == null) {
			URL imgURL = getUrl(name);
			try {
				image = RomainImageUtil.loadCompatibleImage(imgURL);
				bufferedImages.put(name, image);
			} catch (IOException e) {
				throw ExceptionUtil.wrap(e);
			}
		}
		return image;
	}

	protected static BufferedImage getUnscaledImage(BufferedImage source,
			int fw, int fh) {
		int w0 = source.getWidth();
		assert w0 != 0;
		// Height follows the width ratio and is capped by fh when fh is positive. For example, a
		// 200x100 source at fw 50 gives factor 0.25 and h 25, which an fh of 20 cuts to 20.
		float factor = ((float) fw) / w0;
		int h0 = source.getHeight();
		assert h0 != 0;
		int h = (int) (h0 * factor);
		assert h != 0 : factor + " of " + h;
		if (fh > 0 && h > fh) {
			h = Math.min(h, fh);
		}

		try {
			source = Thumbnails.of(source).size(fw, h).asBufferedImage();
		} catch (IOException e) {
			throw ExceptionUtil.wrap(e);
		}


		return source;
	}

	private static URL getUrl(String name) {
		int s1 = (name.lastIndexOf("/") > name.lastIndexOf("/")) ? name
				.lastIndexOf("/") : name.lastIndexOf("/");
		int s2 = name.lastIndexOf(".");
		// For example, "icons/save" becomes "icons/save.png" and keeps its path, while "save"
		// becomes "lib/images/save.png".
		if (s2 == -1 || s2 < s1) {
			name += ".png";
		}
		if (s1 == -1) {
			name = "lib/images/" + name;
		}
		URL imgURL = ClassLoaderUtil.getResourceAsURL(name);
		return imgURL;
	}
}
