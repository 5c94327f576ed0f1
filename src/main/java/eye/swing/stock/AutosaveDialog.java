/*
 * Shows a non-modal dialog listing autosaved versions of the record open in the current editor
 * page, and restores one when its node is fired. Restoring loads the saved file, sets its id and
 * account, kills the current page and reloads a fresh instance of the editor page holding that
 * record. StopWatch reports mark how long each stage of building the dialog takes.
 */
package eye.swing.stock;

import eye.client.service.stock.EqClientAuthService;
import eye.page.stock.EditorPage;
import eye.page.stock.HasAccountPage;
import eye.page.stock.PickFilterPage;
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

public class AutosaveDialog extends EyeDialog {

	@Override
	protected JComponent createContent() {
		StopWatch clock = new StopWatch("autosave", false);
		clock.report("start");
		final EditorPage page = (EditorPage) Env.getPage();
		// The autosave vodel is attached to the page once; on later openings only its widget is
		// cleared so it can be rendered again.
		if (page.autosave==null) {
			page.autosave = page.add(new AutosaveVodel());
		} else {
			page.autosave.clearWidget();
		}
		setTitle("Restore from autosave");
		setBannerText("Find a previous version of your " + Env.getPage().getRecordType().label());
		setModal(false);
		clock.report("prepared");
		page.autosave.addListings();
		clock.report("listed");
		this.setPreferredSize(Sizes.LOAD_DIALOG_SIZE);

		ControlTreeView view = (ControlTreeView) SwingRenderingService.get().renderVodel(page.autosave);
		view.actionListeners = new ArrayList();
		view.actionListeners.add(new ControlTreeView.ActionNodeListener() {
			@Override
			public void onFired(ControlNode node) {
				if (node instanceof AutosaveVodel.AutosaveNode) {
					EditorPage editor = (EditorPage) Env.getPage();
					EyeRecord newerEntity = EyeRecord.load(((AutosaveVodel.AutosaveNode) node).file);
					Long currentEntityId = editor.getRecordId();
					// the one from disk probably has a different id, so just use our current one
					if (((HasAccountPage) Env.getPage()).browsing) {
						newerEntity.setId(null);
					} else {
						newerEntity.setId(currentEntityId);
					}
					newerEntity.set("recordAccount", EqClientAuthService.get().myAccount.recordName);
					// The current page is killed before the replacement instance is built, and the
					// dialog is closed before the editor reloads.
					Env.get().killPage();
					PageVodel pageRep = editor.newInstance();
					pageRep.setRecordId(newerEntity.getId());
					pageRep.recordData = newerEntity;
					
					if (pageRep instanceof PickFilterPage) {
						// Restored filter pages open with the Editor dock.
						pageRep.setInitialDocks("Editor");
					}
					
					AutosaveDialog.this.callCancel();
					editor.reload(pageRep);
				}
			}
		});
		okButton.setText("Done");
		// Only the OK button, relabelled "Done", remains to close the dialog.
		cancelButton.setVisible(false);
		clock.report("ready");
		return view;
	}

	@Override
	protected boolean run() {
		return true;
	}
	

}
