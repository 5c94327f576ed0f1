/*
 * Holdings page view built on FilterView. It removes the backtest button, the save button and the
 * backtest menu item, and builds Results, Editor and Publish menus plus a brokerage menu when a
 * service exists. Rendering adds a welcome dock, removes the Overview frame and creates a
 * backtest-list dock. On restore it either schedules a reload or refreshes the welcome view, the
 * backtest list and the brokerage connection.
 */
package eye.swing.pick;

import eye.client.service.stock.ClientPositionService;
import eye.client.service.stock.EqClientAuthService;
import eye.page.stock.HoldingPage;
import eye.page.stock.PublishMenu;
import eye.service.integration.BrokerageService;
import eye.swing.EyeButton;
import eye.swing.EyeDock;
import eye.swing.LazyAction;
import eye.swing.menu.EqMenuBar;
import eye.swing.stock.EditorMenu;
import eye.swing.stock.ResultsMenu;
import eye.swing.stock.WelcomeView;
import eye.transfer.EyeType;
import eye.util.ExceptionUtil;

import java.util.Date;

public class HoldingView extends FilterView<HoldingPage> {

	public WelcomeView welcome;
	protected EyeDock backtestListDock;
	
	/**
	 * When true, doRestorePage schedules a reload and skips the welcome, backtest-list and
	 * brokerage steps.
	 */
	public boolean reloadOnRestore = false;
	
	@Override
	public void addMenuBarItems(EqMenuBar bar) {
		
		EditorMenu menu;
		menu = new EditorMenu(this);
		
		resultMenu = new ResultsMenu(this, EyeType.account);
		bar.add(resultMenu);
		
		bar.add(menu);
		bar.add(new PublishMenu());
		BrokerageService service = BrokerageService.get();
		if (service!=null) {
			service.addMenu(bar);
		}
	}

	@Override
	public void doRestorePage() {
		if (reloadOnRestore) {
			// The reload is scheduled through LazyAction with an argument of 100 rather than run
			// during restore.
			new LazyAction(100) {
				
				@Override public void run() {
					reload(false);
				}
			};
		
			super.doRestorePage();
			return;
		}
		super.doRestorePage();
		welcome.doRestore();
		// Backtest list data is refreshed only while its dock is active.
		if (backtestListDock.isActive()) {
			BacktestListView.updateData(null);
		}
		// Brokerage accounts make sure the connection is up, both on restore and after rendering.
		if (EqClientAuthService.get().isBrokerageAccount) {
			BrokerageService.get().ensureConnect();
		}
		
	}

	@Override
	public void updateAsOf(Date time) {
		// The holdings page has no as-of date, so this always throws.
		throw ExceptionUtil.throwUnsupported();
	}

	@Override
	protected EyeButton createBacktestButton() {
		return null;
	}

	@Override
	protected void createBacktestMenuItem(EqMenuBar menu) {
	}

	@Override
	protected EyeButton createSaveButton() {
		return null;
	}

	@Override
	protected void doAfterRender() {
		if (EqClientAuthService.get().isBrokerageAccount) {
			BrokerageService.get().ensureConnect();
		}
		
	}
	
	@Override
	protected void doNullifyFields() {
		super.doNullifyFields();
		welcome = null;
	}
	
	@Override
	protected void doRenderBeforeData() {
		// The welcome dock is added before the superclass creates the result dock; the Overview
		// frame is removed afterwards.
		welcome = new WelcomeView();
		docker.north("Welcome", null, welcome);
		super.doRenderBeforeData();
		
		docker.mgr.removeFrame("Overview");

		backtestListDock = BacktestListView.createDock();
	}
	
	@Override
	protected void renderSummary() {
	}

	@Override
	protected void waitingFor() {
		super.waitingFor();
		// Waiting also covers the position service, which is made ready after the superclass's own
		// waiting.
		ClientPositionService.get().ready();
	}
}
