/*
 * A button that loads its icon from a URL on a background EyeWorker and stays hidden until the
 * load succeeds. setUrl cancels any earlier load still running before starting a new one. A click
 * shows the image larger, with its title, in a balloon tip.
 */
package eye.swing.common;

import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.EyeWorker;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.widget.EyePanel;
import eye.util.StringUtil;
import eye.util.swing.EyeBalloonTip;
import eye.util.swing.ImageUtil;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdesktop.swingx.VerticalLayout;

/*
 * Button that loads its image off the UI thread and shows
 * a larger version in a balloon tip when clicked.
 * */
public class ImageButton extends EyeButton {

	private String url;
	private String title;
	/**
	 * A zero width means the parent's width minus 18. A zero maxHeight means the button's height
	 * minus 20.
	 */
	public int width;
	public int maxHeight;
	
	public ImageButton(){
		setButtonStyle(3);
	}
	
	public void actionPerformed(ActionEvent e) {
		showImage(0);
	}

	@Override
	public Cursor getCursor() {
		return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getUrl() {
		return url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private EyeWorker worker;

	public void setUrl(String url, final Runnable onDone,
			final Runnable onError) {
		// The same URL again does nothing: there is no reload, and onDone is not called again.
		if (StringUtil.equals(url, this.url))
			return;

		// Swapping the URL and worker inside the lock keeps a previous load from running alongside
		// the new one.
		synchronized (this) {
			this.url = url;
			if (worker != null && worker.isInProgress())
				worker.cancel();
			// Hidden until done sets the icon.
			setVisible(false);

			worker = new EyeWorker() {
				{
					registerAsWorker = false;
				} // the worker is tracked and canceled by this button

				private boolean hadError = false;
				private ImageIcon icon;

				// called from worker thread
				@Override
				protected void doInBackground() {
					try {
						int width = ImageButton.this.width;
						// Example: a parent 300 pixels wide gives 282. A button 120 pixels tall
						// gives a height of 100 unless maxHeight is set.
						if (width == 0)
							width = ImageButton.this.getParent().getWidth() - 18;
						
						int h2 = ImageButton.this.getHeight() - 20;
						
						if (ImageButton.this.maxHeight != 0){
							h2 = ImageButton.this.maxHeight;
						}
						
						assert(width >0);
						
						icon = ImageUtil.getUnscaledIcon(ImageButton.this.getUrl(), width, h2, false);
					
					} catch (Throwable t) {
						// errors after cancellation are ignored
						if (canceled)
							return;
						
						hadError = true;
					}
				}

				// will call from EDT
				protected void done() {
					// On error, onError runs and the button stays hidden without an icon.
					if (hadError) {
						if (onError != null)
							onError.run();
						return;
					}

					// A canceled load or a null icon leaves the button hidden, and onDone is not
					// called.
					if (icon != null && ! isCanceled()){

						ImageButton.this.setIcon(icon);
						ImageButton.this.setVisible(true);

						if (onDone != null)
							onDone.run();
					}
				}
			};
			worker.execute(100);
		}
	}
	
	protected void showImage(int width){
		// A width of 0 means 80% of the frame width.
		if (width == 0){
			width = Sizes.getFrameWidth(this, 0.8);
		}
		ImageIcon image = ImageUtil.getIcon(getUrl(), width);
		EyePanel panel = new EyePanel(new VerticalLayout());
		JLabel title = new JLabel(this.title);
		title.setFont(Styles.Fonts.h3);
		panel.add(title);
		// The title label sits above the image in a vertical panel.
		panel.add(new JLabel(image));
		final EyeBalloonTip tip = new EyeBalloonTip(panel);
		tip.setColor(ColorService.alertBorder);
		tip.panel.setBackground(ColorService.alertBorder);
		tip.showBottom(ImageButton.this);
		
		setBorder(null);
	}
}
