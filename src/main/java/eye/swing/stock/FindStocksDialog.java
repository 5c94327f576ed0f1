/*
 * Shows a small chooser with two link-styled buttons for starting a stock search. Each button
 * first cancels the dialog and then either follows a screener through WatchlistWiz or navigates to
 * a new WatchlistPage that opens on the Segment wizard step. The dialog has no OK button, and its
 * run step does nothing but return false, so every path out of it goes through the buttons or
 * cancel.
 */
package eye.swing.stock;

import com.jidesoft.swing.PartialLineBorder;

import eye.page.stock.EqWizard;
import eye.page.stock.NavService;
import eye.page.stock.WatchlistPage;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.EyeDialog;
import eye.swing.Styles;
import eye.swing.pick.WatchlistWiz;
import eye.swing.widget.EyePanel;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

public class FindStocksDialog extends EyeDialog {
	EyePanel featured;
	
	Border border; 
	protected JComponent createContent() {
		setTitle("Find Stocks to Buy");
		border = new PartialLineBorder(ColorService.decorative, 3, 2);
		featured = new EyePanel(new VerticalLayout());
		featured.setUI(ColorService.editorUI.copy());
		
		addButton(new EyeButton("1. Follow one of our market-beating screeners") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Closes the dialog before the new flow starts, so the chooser does not stay open
				// over it.
				FindStocksDialog.this.callCancel();
				WatchlistWiz.follow();
			}
		}, false);
		
		addButton(new EyeButton("2. Select Segment, Market Indicators, etc.") {
			@Override
			public void actionPerformed(ActionEvent e) {
				FindStocksDialog.this.callCancel();
				WatchlistPage page = new WatchlistPage();
				// The wizard step must be set before goForward, because navigation takes the page
				// as it is at that moment.
				page.wizard = EqWizard.Segment;
				NavService.get().goForward(page);
			}
		}, false);
		
		return featured;
	}

	/**
	 * Returning null leaves the dialog without an OK button.
	 */
	@Override
	protected JButton createOkButton() {
		return null;
	}

	@Override
	protected boolean run() {
		return false;
	}

	/**
	 * Gives each button the same left-aligned hyperlink look and stacks it in the vertical panel.
	 * The insets are 10 px top and bottom and 30 px on the left, to indent the text.
	 */
	private void addButton(EyeButton button, boolean highlight) {
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setFont(Styles.Fonts.subSectionLabel);
		button.setForeground(ColorService.hyperlink);
		button.setButtonStyle(3);
		button.setBorder(new EmptyBorder(10, 30, 10, 0));
		featured.add(button);
	}

}
