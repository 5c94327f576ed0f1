/*
 * Non-modal dialog that steps through a wizard service's prepared steps and renders each step's
 * html in a web view. The current index lives in the service, and every move ends with a call to
 * its setIndex, so subclass hooks such as SmokeTestBase storing the index run. The ">>" button
 * drives run(), which advances and signals completion at the end; "<<", "Reset" and "Skip Section"
 * move the index in other ways. Global event recording is switched on by each run() call and off
 * in cleanup().
 */
package eye.client.service.wizard;

import com.jidesoft.dialog.ButtonPanel;

import eye.client.service.stock.EqClientAuthService;
import eye.swing.EyeButton;
import eye.swing.EyeDialog;
import eye.swing.EyeGlobalEventListener;
import eye.swing.Sizes;
import eye.swing.common.graph.FxWebView;
import eye.swing.widget.MigPanel;
import eye.util.StringUtil;
import eye.util.swing.BrowserUtil;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;

public class WizardDialog extends EyeDialog {
	final FxWebView view = new FxWebView();
	private final WizardBase wizardService;

	WizardDialog(WizardBase service) {
		this.wizardService = service;
	}
	@Override
	protected JComponent createContent() {
		okButton.setText(">>");
		cancelButton.setText("Hide");

		setModal(false);

		setPreferredSize(Sizes.dim(wizardService.getDialogWidth(),
				wizardService.getDialogHeight()));

		switchIndex(wizardService.index);
		wizardService.logIndex("Begin at ");
		MigPanel content = new MigPanel();

		content.add(view, new CC().growX().growY().spanX());
		CC cc = new CC().gapAfter("20");
		content.add(new EyeButton("<<") {
			public void actionPerformed(ActionEvent e) {
				int ix;
				// prev handling
				if (wizardService.index == 0) {
					ix = wizardService.data.size() - 1;
				} else {
					ix = --wizardService.index;
				}

				switchIndex(ix);
				wizardService.logIndex("Previous ");
			}
		}.asRaised(), cc);
		content.add(this.okButton, cc);
		if (EqClientAuthService.get().isDebuggingAccount()) {
			content.add(new EyeButton("See Source") {
				public void actionPerformed(ActionEvent e) {
					BrowserUtil.launch(wizardService.sourceUrl);
				};
			}, cc);
		}
		content.add(new EyeButton("Reset") {
			public void actionPerformed(ActionEvent e) {
				switchIndex(0);
				wizardService.logIndex("Reset ");
			}
		}, cc);
		content.add(new EyeButton("Skip Section") {
			public void actionPerformed(ActionEvent e) {
				WizardBase.WizardData wData = wizardService.data
						.get(wizardService.index);
				String section = wData.section;
				// Advances until the step's section changes; if the section reaches the end of the
				// list, run() resets the index to 0 and returns true, and the dialog is closed.
				while (StringUtil.equals(section,
						wizardService.data.
						get(wizardService.index).section)) {
					if (run()) {
						callCancel();
						break;
					}
				}
			}
		}, cc);
		content.addSep();
		cc = new CC().alignX("right");
		content.add(this.cancelButton, cc);
		return content;
	}

	private void switchIndex(int ix) {
		wizardService.setIndex(ix);
		// This is null if normalize() never ran for this entry.
		String html = wizardService.data.get(ix).html;
		// html is filled in by normalize()
		assert html != null : wizardService.data.get(ix) + " should have html!";
		view.setHtml(html);
	}

	@Override
	protected void addMoreButtons(ButtonPanel buttonPanel) {
		buttonPanel.setVisible(false);
		Object next = null;
	}

	@Override
	protected boolean run() {

		EyeGlobalEventListener.RECORD_GLOBAL_EVENTS = true;

		// next
		int ix = wizardService.index + 1;
		// Past the last step (for example index 4 with 5 steps), the index resets to 0 and true is
		// returned.
		if (ix == wizardService.data.size()) {
			Env.report("You finished");
			wizardService.setIndex(0);
			return true;
		}
		switchIndex(ix);
		wizardService.logIndex("");
		return false;
	}

	@Override
	protected void registerDialog() {
	}

	@Override
	protected void cleanup() {
		super.cleanup();
		EyeGlobalEventListener.RECORD_GLOBAL_EVENTS = false;
	}

}
