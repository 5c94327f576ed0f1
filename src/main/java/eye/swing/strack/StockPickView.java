/*
 * Swing view for a stock pick page, built on the trading-model view: it adds stock-pick menus, a
 * trading-rules dock and a save flow. Saving runs from savePage through a name dialog into
 * saveBody. saveBody applies the first choice column when the model has choices, validates, and
 * asks for a name again. It then disables the save button and calls saveToTradingModel on a
 * background PageWorker. The chart is built only in doRenderWithData, after the data has rendered.
 */
package eye.swing.strack;

import com.jidesoft.swing.JideButton;

import eye.client.yaml.StockPickDataService;
import eye.page.stock.NavService;
import eye.page.stock.PublishMenu;
import eye.page.stock.StockPickPage;
import eye.page.stock.StrackPage;
import eye.page.stock.StrackSummaryVodel;
import eye.swing.EyeDock;
import eye.swing.PageWorker;
import eye.swing.S;
import eye.swing.common.AbstractNameDialog;
import eye.swing.menu.EqMenuBar;
import eye.swing.stock.ResultsMenu;
import eye.swing.stock.StockPickEditorMenu;
import eye.transfer.EyeType;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.swing.ImageUtil;
import eye.vodel.common.graph.TimeChartVodel;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class StockPickView extends StrackView<StockPickPage> {

	private JideButton deleteButton;

	public EyeDock tradingDock;

	@Override
	public void addMenuBarItems(EqMenuBar bar) {
		fileMenu = new StockPickFileMenu(this);
		bar.add(fileMenu);
		resultMenu = new ResultsMenu(this, EyeType.stockPick);
		bar.add(resultMenu);
		bar.add(new StockPickEditorMenu(this));
		bar.add(new PublishMenu());
	}

	/**
	 * The description is read at chosenColumn + 1, one past the choice index: choice 0 reads
	 * description column 1. It is read before graph.applyChoices runs and then returned. Throws a
	 * UserException when the chart has no source or no source table.
	 */
	public String applyChoices(int chosenColumn) {
		TimeChartVodel graph = vodel.viewGraph;
		if (graph.getSource() == null
				|| graph.getSource().getTable() == null) {
			throw new UserException(
					"You have not recieived the data needed to resolve the choices in your trading model",
					true);
		}
		String prim = graph.getSource().getTable().getColumnDescription(chosenColumn + 1);
		graph.applyChoices(chosenColumn);
		return prim;
	}

	public String getTicker() {
		// Assumes the current page is a StrackPage; any other page type throws ClassCastException
		// here.
		StrackPage stk = (StrackPage) Env.getPage();
		return stk.summary.sec.tickerName.getValue();
	}

	@Override
	public void savePage() {
		new AbstractNameDialog("Save as new Trading Model?", "Per Ticker: "
				+ getTicker()) {
			@Override
			protected boolean run() {
				String newLabel = name.getText();
				// A null or empty name returns false and changes nothing.
				if (StringUtil.isEmpty(newLabel)) {
					return false;
				}
				// The new label goes to both the summary label box and the page, and NavService is
				// flagged for update, before the body is saved.
				vodel.summary.labelBox.setValue(newLabel, false);
				Env.getPage().setLabel(newLabel);
				NavService.get().needsUpdate = true;
				saveBody();
				return true;
			}
		}.display();
	}

	protected JideButton createDeleteButton() {
		deleteButton = new JideButton(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				deletePage();
			}
		});
		ImageIcon delIcon = ImageUtil.getScaledIcon("delete-icon.png", 20, 20);
		deleteButton.setToolTipText("Delete Stock Pick");
		deleteButton.setIcon(delIcon);
		return deleteButton;
	}

	@Override
	protected void doRenderBeforeData() {
		super.doRenderBeforeData();
		// Added after the parent's render step, so this dock comes after the parent's Buy, Sell
		// and Results docks.
		tradingDock = S.docker.north("Trading Rules", "tradingModel");
	}

	@Override
	protected void doRenderWithData() {
		super.doRenderWithData();
		// The chart is created only once data has rendered, and the alert panel is hidden
		// afterwards.
		initChart();
		S.docker.alertPanel.hideAlert();
	}

	protected void saveBody() {
		// With choices present, column 0 is applied and its description is shown to the user
		// before saving.
		if (vodel.hasChoice) {
			String propName = applyChoices(0);
			String html = "<HTML> <h4> We will use the choices below to save your stock pick. <hr/> </h4>"
					+ propName + "</HTML>";
			Env.getRenderingService().report(html);
		}
		// Nothing below runs unless setEditor(null) returns true.
		if (S.setEditor(null)) {
			vodel.validate();
			// The callback disables the save button when there is one, then saves in the
			// background; the data service must be a StockPickDataService or the cast fails.
			showNameDialog(() -> {
				if (saveButton != null) {
					saveButton.setEnabled(false);
				}
				new PageWorker() {
					@Override
					protected void doInBackground() {
						((StockPickDataService) (Env.getDataService()))
								.saveToTradingModel();
					}
				};
			});
		}

	}
}
