/*
 * Opens a non-modal dialog that lists the autosaved versions of the current editor record as a
 * tree. When a version is picked, that version replaces the open page. createContent makes sure
 * the page has an AutosaveVodel, creating it or clearing its widget, then fills it with listings
 * and renders it as a ControlTreeView. A listener on that view turns a fired AutosaveNode into a
 * reload.
 */
package eye.swing.stock;

import eye.client.service.stock.EqClientAuthService;
import eye.page.stock.EditorPage;
import eye.page.stock.HasAccountPage;
import eye.swing.EyeDialog;
import eye.swing.Sizes;
import eye.swing.SwingRenderingService;
import eye.swing.common.screen.controltree.ControlTreeView;
import eye.transfer.EyeRecord;
import eye.util.StopWatch;
import eye.vodel.common.AutosaveVodel;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;

import java.util.ArrayList;

import javax.swing.JComponent;

public class TableCompareDialog extends EyeDialog {

	@Override
	protected JComponent createContent() {
        // The StopWatch reports a timing at each stage of building the dialog.
        StopWatch watch = new StopWatch("autosave", false);
        watch.report("start");
		EditorPage page = (EditorPage) Env.getPage();
		if (page.autosave == null)
			page.autosave = page.add(new AutosaveVodel());
		else
			page.autosave.clearWidget();
		setTitle("Restore from autosave");
		setBannerText("Find a previous version of your "
				+ Env.getPage().getRecordType().label());
		setModal(false);
        watch.report("prepared");
		page.autosave.addListings();
        watch.report("listed");
		setPreferredSize(Sizes.LOAD_DIALOG_SIZE);
		ControlTreeView renderVodel = (ControlTreeView) SwingRenderingService.get()
				.renderVodel(page.autosave);

		// This assigns a new listener list, which drops any listeners already on the view, so this
		// handler is the only one.
		renderVodel.actionListeners = new ArrayList<ControlTreeView.ActionNodeListener>();
		renderVodel.actionListeners
				.add(new ControlTreeView.ActionNodeListener() {
					@Override
					public void onFired(ControlNode node) {

						// Fired nodes that are not autosave entries are ignored.
						if (node instanceof AutosaveVodel.AutosaveNode) {
							EditorPage page = (EditorPage) Env.getPage();
							final EyeRecord edition = EyeRecord
									.load(((AutosaveVodel.AutosaveNode) node).file);
							Long recordId = page.getRecordId();
							// While browsing, the loaded version has its id cleared. Otherwise it
							// takes the open page's record id, so it stays bound to the same
							// record.
							if (((HasAccountPage)Env.getPage()).browsing)
								edition.setId(null);
							else {
								edition.setId(recordId);
							}
                            edition.set("recordAccount", EqClientAuthService.get().myAccount.recordName);
							// After killPage, the local page is still used, as the factory for the
							// new vodel and as the target of reload.
							Env.get().killPage();
							// now load the record into a new page
							PageVodel vodel = page.newInstance();
							vodel.setRecordId(edition.getId());
							vodel.recordData = edition;
							vodel.setInitialDocks("Editor");
							// The dialog is closed before the reload starts.
							TableCompareDialog.this
									.callCancel();

							page.reload(vodel);
						}
					}
				});
		// Done only closes the dialog, because run does nothing and returns true.
		okButton.setText("Done");
		cancelButton.setVisible(false);
        watch.report("ready");
		return renderVodel;
	}

	@Override
	protected boolean run() {
		return true;
	}

}
