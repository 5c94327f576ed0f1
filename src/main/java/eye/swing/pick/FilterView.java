/*
 * Shared editor view for filter pages: it adds File, Results and Editor menus, toolbar buttons, a
 * south result dock holding the ticker map, a backtest view, a trading-rules dock and a tear-sheet
 * selector. Rendering runs in stages: createScaffold renders the backtest view, doRenderBeforeData
 * creates the empty result dock and the tear sheet, and doRenderWithData runs the first update,
 * fills or removes the result dock and restores saved backtest results. updatePage validates the
 * page and sends the update from a background ServerWorker. doNullifyFields drops the child views
 * on teardown, and subclasses must implement updateAsOf.
 */
package eye.swing.pick;

import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;

import eye.client.yaml.HasAccountDataService;
import eye.page.stock.EditorDataService;
import eye.page.stock.EyeRef;
import eye.page.stock.FilterPage;
import eye.page.stock.NavService;
import eye.page.stock.PickFilterPage;
import eye.page.stock.TradingRulesVodel;
import eye.service.ServiceEnv;
import eye.service.stock.TickerService;
import eye.swing.ColorService;
import eye.swing.EyeDock;
import eye.swing.LazyAction;
import eye.swing.PageView;
import eye.swing.S;
import eye.swing.ServerWorker;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.swing.menu.EqMenuBar;
import eye.swing.menu.EyeMenu;
import eye.swing.menu.EyeMenuItem;
import eye.swing.stock.BacktestView;
import eye.swing.stock.DataEditorView;
import eye.swing.stock.EditorMenu;
import eye.swing.stock.EyeFileMenu;
import eye.swing.stock.ResultsMenu;
import eye.swing.strack.EyeToolBar;
import eye.swing.strack.RefView;
import eye.swing.strack.TradingRulesView;
import eye.swing.treemap.TickerMapView;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeType;
import eye.util.logging.Log;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public abstract class FilterView<PageType extends FilterPage>
		extends DataEditorView<PageType> { 
	
	/**
	 * Null until doRenderWithData renders it, and stays null when the page has no tickers vodel,
	 * which is why setOutOfDate and updatePage check it.
	 */
	protected TickerMapView tickers;
	/**
	 * Set in createScaffold; refreshResults and updatePage call it without a null check, while
	 * createBacktestButton returns null when it is missing.
	 */
	public BacktestView backtest;
	protected TradingRulesView trading;
	/**
	 * Never assigned here except to null; renderTradingRules needs it to be set before it is
	 * called.
	 */
	public EyeDock tradingDock;
	
	

	@Override
	public void addMenuBarItems(EqMenuBar bar) {
		fileMenu = new EyeFileMenu(this, Env.getPage().getRecordType());
		bar.add(fileMenu);
		createBacktestMenuItem(bar);
		EyeMenu menu = new EditorMenu(this);
		menu.addSeparator();		
		new EyeMenuItem("Add Plot Panel", "control p", menu) {
	
			@Override
			public void actionPerformed(ActionEvent e) {
				// Relies on trading, which is only set by renderTradingRules.
				trading.plotPanelView.activate();
			}
		};
		bar.add(menu);
	
		// The superclass items are added after the File, Results and Editor menus, so they appear
		// to the right of them.
		super.addMenuBarItems(bar);
	}
	
	@Override
	public void customizeToolBar(EyeToolBar bar) {
		bar.split();
		bar.add(createRefreshButton());
		bar.add(createBacktestButton());
		bar.add(createSaveButton());
	}	
	
	@Override
	public void doKill() {
		assert SwingUtilities.isEventDispatchThread();
		// When a linked pick page is still live, its widget's vodel is told to clear its widget
		// before this view is torn down.
		if (vodel.slavePick != null && vodel.slavePick.isLive()) {
			PageView widget = vodel.slavePick.getWidget();
			if (widget != null)
				widget.vodel.clearWidget();
		}
		super.doKill();
	}
	
	// Clears the ticker selection when the page is restored.
	@Override
	public void doRestorePage() {
		super.doRestorePage();
		vodel.getPrimaryTickers().setValue(null, false);
			vodel.currentSec.setValue((TickerService.Ticker)null, true);
	}
	
	@Override
	public void goForward(EyeRef ref) {
		// Pick-filter refs are opened as a new PickFilterPage loaded with that record; every other
		// ref is passed to navigation as it is.
		if (ref.recordType.equals(EyeType.pickFilter)) {
			PickFilterPage page = new PickFilterPage();
			page.setRecord(ref);
			NavService.get().goForward(page);	
		} else {
			NavService.get().goForward(ref);
		}
	}
	
	@Override
	public void refreshResults() {
		// When a backtest exists, a refresh only reruns it if the Backtest dock is showing;
		// otherwise nothing is refreshed.
		if (backtest.isPresent()) {
			if (S.docker.isShowing(EyeDock.Type.Backtest)) {
				backtest.backtestUpdate();
			}
		} else {
			super.refreshResults();
		}
	}
	
	public abstract void updateAsOf(Date date); 
		
	@Override
	public void updatePage(boolean forceUpdate) {
		Log.config("Request Page Update with "+forceUpdate, "server.update");
		// Every message in this method is logged under the "server.update" tag; nothing happens
		// unless shouldStart accepts the request.
		if (shouldStart(forceUpdate)) {

			Log.config("Asking to update page", "server.update");
			S.closeTip();
				// An existing backtest is flagged out of date because the page data is about to
				// change.
				if (backtest.isPresent()) {
					backtest.setOutOfDate(true);
				}
				
			// The loading image is shown only on a forced update, and only once the ticker map
			// exists.
			if (tickers!=null && forceUpdate)  
				tickers.doPending("", "lib/images/loading.gif");
		
			
			restoreKeyboardFocus();
			doWaitingForServer( new ServerWorker() {
	
				// Runs off the Swing thread. A validation message is reported, the preparing flag
				// is cleared and the method returns without sending any update.
				@Override protected void doInBackground() { 
					Log.config("Start update page "+ Env.getPage(), "server.update");
					String message = vodel.validate();
					if (message!=null) {
						SwingRenderingService.get().report(message);
						
						setPreparingUpdate(false);
						return;
					}
					// The range text is built only when config logging is enabled for this tag.
					if (Log.isConfig("server.update")) {
						
						FilterPage page = (FilterPage) Env.getPage();
						if (page instanceof PickFilterPage) {
							Log.config("Starting update Filter page "+((PickFilterPage)page).getRange().toPrettyString(), "server.update");		
						} else 
							Log.config("Starting update Filter page "+ Env.getPage(), "server.update");
					}
					((HasAccountDataService) Env.getDataService()).update(realWorker);
					Log.config("Finished update page "+ Env.getPage(), "server.update");
				} 
			});
		}
	}


	protected Component createBacktestButton() {
		// Returns null when no backtest view was rendered.
		if (backtest==null)
			return null;
		return backtest.createBacktestButton();
	}

	protected void createBacktestMenuItem(EqMenuBar bar) {
			// The results menu for pick filters gains a Backtest item (control B) that reruns the
			// backtest.
			resultMenu = new ResultsMenu(this, EyeType.pickFilter) {

			@Override
			protected void customize() {
				new EyeMenuItem("Backtest", "control B", this) {

					@Override
					public void actionPerformed(ActionEvent e) {
						backtest.backtestUpdate();
					}
				};
			}
		};
		bar.add(resultMenu);
	}

	@Override
	protected void createScaffold() {
		// The backtest view is rendered first, because the toolbar, menus and updatePage depend on
		// it.
		backtest = (BacktestView) render(vodel.backtest);
						
	}
	
	@Override
	protected void doNullifyFields() {
		// The superclass fields are cleared first, then this view's children, so a killed view
		// keeps no references to them.
		super.doNullifyFields();
		tickers = null;
		backtest = null;
		trading = null;
		tradingDock = null;
	}

	@Override
	protected void doRenderBeforeData() {
		super.doRenderBeforeData();
		
		// The result dock starts empty; doRenderWithData later sets the ticker map as its content
		// or removes the dock.
		resultDock = S.docker.south("Results" , "table-heatmap-icon", (JComponent) null);
		
		// resultHeightPercent returns 40% of S.frame's height minus Sizes.scale(50); for example,
		// a height of 1000 with scale(50)=50 gives 350, and the int cast drops any fraction.
		int i = (int)resultHeightPercent();
		resultDock.setPreferredSize(new Dimension(Sizes.PAGE_WIDTH, i));
		updateTearsheet() ;
		
	}

	@Override
	protected void doRenderWithData() {   
		super.doRenderWithData();
		// Rendering with data assumes that the editor data service is already ready.
		assert EditorDataService.get().isReady();
		try {
			// A failed first update is reported, and rendering still goes on to the ticker map and
			// the backtest.
			vodel.doFirstUpdate(null); 
		} catch (Throwable e) {
			ServiceEnv.report(e);
		}
		if (vodel.tickers!=null) {
			tickers = (TickerMapView) renderChild(vodel.tickers); // BAD make async
			resultDock.setContentPane(tickers);
			// The screenshot shows the tree map once it is built, otherwise the whole ticker view.
			resultDock.screenshot = new Callable<JComponent> () {

				@Override
				public JComponent call() throws Exception {
					if (tickers.treeMap==null)
						return tickers;
					return tickers.treeMap;
				}
				
			};
			
		} else {
			// Pages without a tickers vodel get no result dock at all.
			S.docker.removeFrame(resultDock, false);
		}
		
		// Saved backtest results are restored only for pages already backtested.
		if (vodel.isBacktested()) {
			doRestoreBacktestResults();
		}
	}
	
	/**
	 * recall results from saved fields
	 */
	protected void doRestoreBacktestResults() {
		backtest.createBacktestWidgets();
		// The Backtest frame is shown later through LazyAction, after its widgets have been
		// created.
		new LazyAction() {

			@Override
			public void run() {
				S.docker.showFrame("Backtest");
			} 
		};
	}

	protected void renderTradingRules(String label, String toolTip) {
		TradingRulesVodel trading = vodel.trading ;
		trading.setLabel(label);
		trading.setToolTip(toolTip);
		// The field this.trading holds the rendered view, while the local trading holds its vodel.
		this.trading = (TradingRulesView) render(trading);
		tradingDock.setContentPane(this.trading);
		tradingDock.addDockableFrameListener(new DockableFrameAdapter() {

			@Override
			public void dockableFrameActivated(DockableFrameEvent frameEvent) {
				// Every time the dock is activated, the trading view checks for custom updates.
				FilterView.this.trading.checkForCustomUpdates();
			}
		});
	}

	protected double resultHeightPercent() {
		return S.frame.getHeight()*.4-Sizes.scale(50);
	}

	@Override
	protected void setOutOfDate(boolean outOfDate) {
		if (tickers!=null)
			tickers.setOutOfDate(outOfDate);
	}

	/**
	 * Builds a panel with a title and a description docked to the top, registers it as a north
	 * dock under dockTitle and returns it for the caller to fill.
	 */
	protected MigPanel subTab(String dockTitle, String title,  String icon, final String description) {
		MigPanel panel = new MigPanel(new LC().fill());
		panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		panel.setUI(ColorService.editorUI.copy());
		
		JLabel label = new JLabel(title);
		label.setFont(Styles.Fonts.title);
		label.setForeground(ColorService.decorative);
		panel.add(label, new CC().dockNorth());
		// the description wraps at a width that fits the dock, so the boxes beside it stay in the window
		JLabel descriptionLabel = new JLabel(description.replaceFirst("(?i)<html>", "<HTML><body width=" + Sizes.scale(450) + ">"));
		descriptionLabel.setForeground(ColorService.decorative);
		panel.add(descriptionLabel, new CC().dockNorth());
		S.docker.north(dockTitle, icon, panel);
		descriptionLabel.setForeground(ColorService.decorative);
		panel.add(descriptionLabel, new CC().dockNorth());
		return panel;
	}

	protected void	 updateTearsheet() {
		// The tear-sheet selector is rendered with its description hidden and with its own button
		// text and hyperlink colour.
		RefView view = (RefView) renderChild(vodel.tearSheet); 
		view.hideDescription();
		view.setFilter("Tear Sheet");
		view.button.setText("Switch tear sheet");
		view.setForeground(ColorService.hyperlink);
		ValueChangeEvent.ValueChangeHandler handler = new ValueChangeEvent.ValueChangeHandler() {

			@Override
			public void onVodelChange(ValueChangeEvent event) {
				// Only user changes that leave a non-empty tear sheet trigger a forced updatePage
				// on S.root; changes made from code are ignored.
				if (event.userInput) {
					if (! ((FilterPage) Env.getPage()).tearSheet.getValue().isEmpty())
					S.root.updatePage(true);
				}
			}
		};
		vodel.tearSheet.addValueChangeHandler(handler);
		
		view.button.setText("Switch tear sheet");
	}
}
