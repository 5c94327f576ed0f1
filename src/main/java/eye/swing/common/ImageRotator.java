package eye.swing.common;

import eye.swing.EyeButton;
import eye.swing.EyeWorker;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.util.logging.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import net.miginfocom.layout.CC;

/**
 * Shows a series of images from urls one after the other, each with its title, changing every
 * few seconds; the arrows step through them by hand.
 */
@SuppressWarnings("serial")
public class ImageRotator extends EyePanel {

	private static final int DELAY = 4000;

	/**
	 * The title of each image, in the order of the urls.
	 */
	public List<String> titles = new ArrayList<String>();

	private List<String> urls = new ArrayList<String>();
	private final Map<String, ImageIcon> loaded = new HashMap<String, ImageIcon>();
	private final JLabel image = new JLabel("", SwingConstants.CENTER);
	private final JLabel title = new JLabel("", SwingConstants.CENTER);
	/**
	 * Fires on the event thread every DELAY ms (4 seconds) and steps one image forward.
	 */
	private final Timer timer = new Timer(DELAY, (ActionEvent e) -> next(1));
	/**
	 * Kept within 0 to urls.size() - 1 by next.
	 */
	private int index;
	private Dimension size;

	public ImageRotator() {
		super(new BorderLayout());
	}

	/**
	 * Lays the rotator out for images of the given size.
	 */
	public void init(int width, int height) {
		size = new Dimension(Sizes.scale(width), Sizes.scale(height));
		image.setPreferredSize(size);
		title.setFont(Styles.Fonts.sectionLabel);
		MigPanel bar = createTitleBar();
		bar.add(arrow("<", -1));
		bar.add(title, new CC().growX().pushX());
		bar.add(arrow(">", 1));
		add(bar, BorderLayout.NORTH);
		add(image, BorderLayout.CENTER);
	}

	/**
	 * Shows the first image and starts changing them.
	 */
	public void rotate() {
		setVisible(true);
		index = 0;
		showImage();
		timer.restart();
	}

	public void setUrls(List<String> urls) {
		// Resets the index so an index left from a longer list cannot run past this one. Images
		// already loaded stay cached by url.
		this.urls = urls;
		index = 0;
	}

	public void stopRotate() {
		timer.stop();
	}

	protected MigPanel createTitleBar() {
		return new MigPanel();
	}

	/**
	 * Rotating stops once this is false.
	 */
	protected boolean isLive() {
		return isDisplayable();
	}

	private EyeButton arrow(String text, final int step) {
		EyeButton b = new EyeButton(text) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Restarts the timer so a step by hand gets the full delay before the next
				// automatic change.
				timer.restart();
				next(step);
			}
		};
		return b.asCompact();
	}

	private void next(int step) {
		// Once the panel is no longer displayable the timer is stopped, so a removed rotator stops
		// firing.
		if (!isLive()) {
			stopRotate();
			return;
		}
		if (urls.isEmpty()) {
			return;
		}
		// Adding the size keeps a backward step non-negative: index 0, size 5, step -1 gives (0 -
		// 1 + 5) % 5 = 4.
		index = (index + step + urls.size()) % urls.size();
		showImage();
	}

	/**
	 * Shows the current image, loading it off the event thread the first time.
	 */
	private void showImage() {
		if (urls.isEmpty()) {
			return;
		}
		final String url = urls.get(index);
		title.setText(index < titles.size() ? titles.get(index) : "");
		ImageIcon icon = loaded.get(url);
		if (icon != null) {
			image.setText(null);
			image.setIcon(icon);
			return;
		}
		image.setIcon(null);
		image.setText("Loading...");
		EyeWorker load = new EyeWorker() {
			ImageIcon result;

			@Override
			protected void doInBackground() {
				try {
					BufferedImage read = ImageIO.read(new URL(url));
					if (read != null) {
						// Without init the size is null and the image keeps its own size.
						result = new ImageIcon(size == null ? read : read.getScaledInstance(
								size.width, size.height, Image.SCALE_SMOOTH));
					}
				} catch (Exception e) {
					// A failed load leaves result null and is not cached, so the next showing
					// tries the url again.
					Log.config("No image at " + url + ": " + e, "render");
				}
			}

			@Override
			protected void done() {
				if (result != null) {
					loaded.put(url, result);
				}
				// The user may have stepped on while loading; the label is set only if this url is
				// still the current one.
				if (url.equals(urls.isEmpty() ? null : urls.get(index))) {
					image.setIcon(result);
					image.setText(result == null ? "No chart" : null);
				}
			}
		};
		load.registerAsWorker = false;
		load.execute();
	}
}
