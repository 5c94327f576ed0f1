/*
 * Adds two items to the editor menu that apply the best choices (applyChoices(0)) or the worst
 * (applyChoices(1)) to the trading model through StockPickView. Each item shows the returned text
 * inside an HTML report. Each time the menu opens, both items are enabled only if the current
 * StockPickPage has a choice.
 */
package eye.swing.stock;

import eye.page.stock.StockPickPage;
import eye.swing.menu.EyeMenuItem;
import eye.swing.strack.StockPickView;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;

import javax.swing.event.MenuEvent;

public class StockPickEditorMenu extends EditorMenu {
	EyeMenuItem applyBest, applyWorst;

	public StockPickEditorMenu(final StockPickView pageView) {
		super(pageView);
		addSeparator();

		applyBest = new EyeMenuItem("Apply Best Choices", this) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The returned text is placed under the heading as-is, so it may carry HTML.
				String out = pageView.applyChoices(0);
				String html = "<HTML> <h4> We applied the best choices to your trading model. <hr/> </h4>"
						+ out + "</HTML>";
				Env.getRenderingService().report(html);
			}
		};
		applyBest.setMnemonic(98);

		applyWorst = new EyeMenuItem("Apply Worst Choices", this) {
			@Override
			public void actionPerformed(ActionEvent e) {
				String out = pageView.applyChoices(1);
				String html = "<HTML> <h4> We applied the worst choices to your trading model. <hr/> </h4>"
						+ out + "</HTML>";
				Env.getRenderingService().report(html);
			}
		};
		applyWorst.setMnemonic(119);

	}

	@Override
	public void menuSelected(MenuEvent e) {
		super.menuSelected(e);
		StockPickPage page = (StockPickPage) Env.getPage();
		// Enablement is recomputed on every menu open, not once at construction, so it follows the
		// page's current state.
		applyBest.setEnabled(page.hasChoice);
		applyWorst.setEnabled(page.hasChoice);

	}

}
