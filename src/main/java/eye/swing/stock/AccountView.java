/*
 * Shows the account page, with the summary rendered into a docked center frame and the file menu
 * and save button left empty. A refresh asks the data service to update and then lets NavService
 * update if needed. After a render without a load error, tickers are loaded in the background and
 * property lookups are loaded in a deferred action.
 */
package eye.swing.stock;

import com.jidesoft.docking.DockableFrame;

import eye.client.yaml.HasAccountDataService;
import eye.page.stock.AccountPage;
import eye.page.stock.AccountSummaryVodel;
import eye.page.stock.NavService;
import eye.prop.PropLookupService;
import eye.service.AuthService;
import eye.service.stock.TickerService;
import eye.swing.EyeButton;
import eye.swing.EyeWorker;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.ServerWorker;
import eye.swing.menu.EqMenuBar;
import eye.transfer.EyeType;
import eye.vodel.page.Env;

public class AccountView extends HasAccountView<AccountPage> {
	DockableFrame summary;

	@Override
	public void addMenuBarItems(EqMenuBar m) {
		// Create, save and delete are overridden with empty bodies, so for accounts they do
		// nothing.
		m.add(new EyeFileMenu(this,EyeType.account) {
			@Override
			protected void createNew() {}
			@Override
			protected void createSave() {}
			@Override
			protected void createDelete() {}
		});
		super.addMenuBarItems(m);
	}

	@Override
	public void updatePage(boolean useCurrentPosition) {
		// The update runs only when shouldStart(true) allows it, and done has nothing to do.
		if (shouldStart(true))
			doWaitingForServer(new ServerWorker() {

				@Override
				protected void doInBackground() {
					((HasAccountDataService)Env.getDataService()).update(realWorker, null, null);
					NavService.get().maybeUpdate();
				}

				@Override
				protected void done() {}});
	}

	// hide save button
	@Override
	protected EyeButton createSaveButton() {
		return null;
	}

	@Override
	protected void doAfterRender() {
		assert Env.getPage().errorOnLoad == false;		
		super.doAfterRender();
		if (!((AccountPage)vodel).errorOnLoad) {
			new EyeWorker() {
				@Override
				protected void doInBackground() {
					// this causes tickers to be loaded after we go through
					// other initialization
					TickerService.get();
				}
				@Override
				protected void done() {
					assert Env.getPage().errorOnLoad == false;
				}
			}.execute();
			new LazyAction(3000) {
				@Override
				public void run() {
					PropLookupService.get();
				}
			};
		}
	}

	@Override
	protected void doRenderBeforeData() {
		super.doRenderBeforeData();
		assert !vodel.isNewRecord();
		// summary is assigned here and used in doRenderWithData, so this render step must run
		// first.
		summary = S.docker.center("Account", null, null);
	}

	@Override
	protected void doRenderWithData() {
		super.doRenderWithData();
		updatePage(true);
		summary.setContentPane(renderChild(((AccountPage) vodel).summary));
		// The admin part of the summary is rendered only for admin accounts.
		if (AuthService.get().adminAccount) 
			renderChild(((AccountSummaryVodel) ((AccountPage) vodel).summary).admin);
	}	
}
