/*
 * Shows a live portfolio page: an overview frame, a "Trades" dock with the order table and a
 * "Positions" frame. A loading panel is shown before data arrives, and the orders dock is built
 * once rendering has data. `requestLazyUpdate` and `updatePage` refresh the page, the first by
 * building a new page instance in the background and the second by saving a dirty strategy before
 * reloading. Backtest and save controls from the parent view are turned off here.
 */
package eye.swing.folio;

import eye.client.service.stock.ClientPositionService;
import eye.client.service.stock.EqClientAuthService;
import eye.page.folio.PortfolioDataService;
import eye.page.folio.PortfolioPage;
import eye.service.ServiceEnv;
import eye.service.integration.BrokerageService;
import eye.swing.EyeButton;
import eye.swing.EyeDock;
import eye.swing.EyeWorker;
import eye.swing.LazyAction;
import eye.swing.PageWorker;
import eye.swing.S;
import eye.swing.common.table.TableView;
import eye.swing.menu.EqMenuBar;
import eye.swing.pick.FilterView;
import eye.swing.stock.EditorMenu;
import eye.swing.widget.EyePanel;
import eye.util.ExceptionUtil;
import eye.util.logging.Log;
import eye.util.swing.ImageUtil;
import eye.vodel.page.Env;

import java.awt.Container;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class PortfolioView extends FilterView<PortfolioPage> {
	
	EyeDock tradeDock;
	
	public boolean reloadOnRestore = false;
	
	@Override
	public void addMenuBarItems(EqMenuBar bar) {
		bar.add(new EditorMenu(this));
	}

	public void requestLazyUpdate() {
		
		new EyeWorker() {
			PortfolioPage newPage;
			@Override
			protected void doInBackground() {
				try {
					// Map updates are suppressed only while the new page is built; the finally
					// block clears the flag even if building throws, and logs any error from
					// clearing it.
					ClientPositionService.get().suppressMapUpdate = true;
					newPage = (PortfolioPage) vodel.newInstance();
				} finally {
					try {
						ClientPositionService.get().suppressMapUpdate = false;
					} catch (Throwable t) {
						Log.severe(t);
					}
				}
			}
			@Override
			protected void done() {
				// If building failed, `newPage` stays null and the current page is left unchanged.
				if (newPage!=null) {
					new LazyAction() {

						@Override
						public void run() {
							vodel.reload(newPage);
						}};
				}
				
			}
		}.execute();
		
	}
	
	@Override
	public void updateAsOf(Date asOf) {
		throw ExceptionUtil.throwUnsupported();
	}

	@Override
	public void updatePage(boolean force) {
		// A dirty strategy is saved first so the reload reads the stored version; otherwise the
		// reload happens at once.
		if (((PortfolioPage) this.getVodel()).strategy.isDirty()) {
			new PageWorker() {

				@Override
				protected void doInBackground() {
					((PortfolioDataService) Env.getDataService()).save();
				}

				@Override
				protected void done() {
					reload(false);
				}
				
			};
			
		} else {
			reload(false);
		}
	}

	@Override
	protected EyeButton createBacktestButton() {
		// Returning null here, and from `createSaveButton` and the empty menu-item override,
		// leaves the page without backtest or save controls.
		return null;
	}
	
	@Override
	protected void createBacktestMenuItem(EqMenuBar bar) {
	}
	
	@Override
	protected EyeButton createSaveButton() {
		return null;
	}

	@Override
	protected void doAfterRender() {
		if (EqClientAuthService.get().isBrokerageAccount)
			BrokerageService.get().ensureConnect();
	}
	
	@Override
	protected void doRenderBeforeData() {
		super.doRenderBeforeData();
		
		// The overview shows a "Calculating..." panel until data renders, and the refresh is
		// deferred through a LazyAction.
		overview.setContentPane(createLoadingPanel());
		overview.removeScroller();
		S.docker.showFrame(overview);
		
		new LazyAction() {
			@Override
			public void run() {
				S.refresh();
			}
		};
	}
	
	

	@Override
	protected void doRenderWithData() {
		super.doRenderWithData();
		createOrders();
		// The Positions frame is brought forward after the delay, and only if it exists.
		new LazyAction(100){
			@Override
			public void run() {
				if (S.docker.mgr.getFrame("Positions")!=null)
					S.docker.showFrame("Positions");
				
			}
			
		};
	}

	@Override
	protected boolean isLabelNeeded() {
		return false;
	}
	
	@Override
	protected void waitingFor() {
		super.waitingFor();
		// `ready` is called on the position service after the parent's wait logic.
		ClientPositionService.get().ready();
	}
	
	private Container createLoadingPanel() {
		JLabel label = new JLabel("Calculating...");
		label.setHorizontalTextPosition(SwingConstants.TRAILING);
		label.setIcon(ImageUtil.getIcon("loading.gif"));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		return new EyePanel(label);
	}
	

	private void createOrders() {

		// Any failure while building the Trades dock is logged and reported rather than thrown, so
		// the rest of the page still renders.
		try {

			tradeDock = S.docker.north("Trades", "portfolio");

			TableView orders = (TableView) render(vodel.orders);
			tradeDock.setContentPane(orders);
			tradeDock.removeScroller();

		} catch (Throwable t) {
			Log.severe(t);
			ServiceEnv.report(t);
		}

	}

	
}
