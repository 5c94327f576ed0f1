/*
 * Adapts the pick filter view to homework pages. Students get Reset Homework instead of delete, no
 * save button, and no trading dock when the summary hides trading rules. Publish and refresh
 * buttons are dropped by returning null, and the scaffold renders the backtest as a
 * HomeworkBacktestView.
 */
package eye.swing.school;

import eye.swing.EyeButton;
import eye.swing.EyeDock;
import eye.swing.SwingRenderingService;
import eye.swing.menu.EyeMenuItem;
import eye.swing.pick.PickFilterView;
import eye.swing.stock.EyeFileMenu;
import eye.swing.strack.EyeToolBar;
import eye.transfer.HttpConnectionService;
import eye.vodel.page.Env;
import eye.vodel.school.HomeworkFilterPage;
import eye.vodel.school.HomeworkSummaryVodel;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class HomeworkFilterView extends PickFilterView<HomeworkFilterPage>  {

	@Override
	public void createDeleteMenuItem(EyeFileMenu menu) {
		// Non-students keep the inherited delete item.
		if (vodel.isStudent() == false) {
			super.createDeleteMenuItem(menu);
			return;
		}
		new EyeMenuItem("Reset Homework", menu) { 
			@Override
			public void actionPerformed(ActionEvent e) {
				// Once submitted, a student cannot reset; otherwise, after confirmation, the
				// event-thread warning flag is set before the data service delete runs from the
				// click.
				if (vodel.isComplete()) {
					Env.report("Sorry, once you submit your homework, only your professor can reset it.");
					return;
				}
				if (SwingRenderingService.get().confirmDialog("Boo hoo", "Are you sure you want to  reset me?")) {
					HttpConnectionService.SUPRESS_EVENT_THREAD_WARNING = true;
					Env.getDataService().delete();
				}
			}};
			
		
	
	}
	
	@Override
	public void customizeToolBar(EyeToolBar bar) {
		bar.split();
		bar.add(createBacktestButton());
		if (vodel.isStudent() == false)
			bar.add(createSaveButton());
	}
	@Override
	public void refreshResults() {

		// Updates the backtest when its dock is showing; otherwise refreshes the page only when a
		// Results frame exists.
		if (backtest.isPresent() && eye.swing.S.docker.isShowing(EyeDock.Type.Backtest)) {
			backtest.backtestUpdate();
		} else {
			EyeDock bookDock = (EyeDock) eye.swing.S.docker.mgr.getFrame("Results");
			if (bookDock != null) {				
				getPageView().updatePage(true);
			}
		
		}
	}

	@Override
	protected Component createPublishButton() {
		return null;
	}


	@Override
	protected EyeButton createRefreshButton() {
		return null;
	}
	@Override
	protected void createScaffold() {
		// The cast requires vodel.backtest to render as a HomeworkBacktestView.
		backtest = (HomeworkBacktestView) render(vodel.backtest);
	}
	
	@Override
	protected void doRenderWithData() {
		// The result dock is removed before the inherited rendering runs.
		eye.swing.S.docker.removeFrame(resultDock, false);
		super.doRenderWithData();
		if (vodel.isStudent()) {
			if (((HomeworkSummaryVodel)vodel.summary).hideTradingRules.isTrue()) {
				eye.swing.S.docker.mgr.removeFrame(tradingDock.getKey());
			}
		}
	}

}
