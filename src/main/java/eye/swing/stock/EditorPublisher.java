/*
 * Publishes the selected page to a folder: export records the page's vodel and opens a dialog that
 * suggests a target directory. When the dialog is confirmed, the folder is prepared, every frame
 * marked for export is shown under EditorView's blockUpdate flag, and the account data's update
 * record is written as YAML. After a 2000 delayed LazyAction, doExport queues one action per
 * exported frame to save a spreadsheet or a screenshot, then one action to reshow the frame that
 * was active. A last queued action zips the folder and opens it on Mac or Windows.
 */
package eye.swing.stock;

import eye.client.yaml.HasAccountDataService;
import eye.service.AuthService;
import eye.service.ServiceEnv;
import eye.swing.EyeDialog;
import eye.swing.EyeDock;
import eye.swing.LazyAction;
import eye.swing.PageView;
import eye.swing.S;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.swing.common.DataSlave;
import eye.swing.widget.EyePanel;
import eye.transfer.EyeRecord;
import eye.util.ExceptionUtil;
import eye.util.FileUtil;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.VerticalLayout;

/**
 * publish page state of selected page
 * 
 */
public class EditorPublisher<V extends PageVodel, P extends PageView<V>> {

	protected File exportDir;

	protected V pageVodel;

	public final void export(P page) {
		// The vodel must be set before the dialog is built, because createContent reads its label
		// and dirty flag.
		pageVodel = (V) page.getVodel();
		new MyExported().display();
	}

	/**
	 * Shows each exported frame in turn, saving table frames as spreadsheets
	 * and the others as screenshots, then returns to the frame that was
	 * active.
	 */
	protected void doExport() throws Exception {

		// Frames are shown and captured through queued LazyActions, so this method must start on
		// the event dispatch thread.
		assert SwingUtilities.isEventDispatchThread() : "must be on event dispact thread";

		// The active frame is captured before the loop, so the last queued action can bring it
		// back after every other frame has been shown.
		final EyeDock frame = S.docker.getActiveFrame();

		for (final String name : S.docker.mgr.getAllFrames()) {

			final EyeDock f = (EyeDock) S.docker.mgr.getFrame(name);
			// Table views are saved through excelExport under the frame's name. Every other view
			// gets a screenshot saved as name plus ".jpg".
			if (f.includedInExport) {

				new LazyAction() {

					@Override
					public void run() {
						S.docker.showFrame(f);
						if (f.view instanceof DataSlave.IsTableSlave) {
							((DataSlave.IsTableSlave) f.view).getTableWidget()
									.excelExport(
											exportDir.getAbsolutePath()
													+ File.separator + name);
						} else {
							f.callScreenshot(new File(exportDir
									.getAbsolutePath()
									+ File.separator
									+ name
									+ ".jpg"));
						}
					}
				};
			}
		}

		// This action is queued after the per-frame actions, so the user ends up on the frame that
		// was open before publishing.
		new LazyAction() {
			@Override
			public void run() {
				S.docker.showFrame(frame);
			}
		};
	}

	private class MyExported extends EyeDialog {

		JTextField dest;
		String defaultDir;

		@Override
		protected JComponent createContent() {

			EyePanel panel = new EyePanel(new VerticalLayout());

			// cur is set to the panel before addTextField and addInstructions are called below.
			cur = panel;
			String username = AuthService.get().getUserName();
			// A label such as "Plan: A" becomes "Plan A", so the default folder is home/Market
			// Studio/Plan A by <user>.
			String name0 = pageVodel.getLabel().replace(":", ""); // remove :
																	// from
																	// the label

			defaultDir = FileUtil.getHome().getAbsolutePath()
					+ File.separator
					+ "Market Studio"
					+ File.separator + name0
					+ " by "+ username;

			dest = addTextField("Publish to", defaultDir);

			dest.setFont(Styles.Fonts.subSectionLabel);

			String text = "<HTML> <body width=600px>"
					+ "<h3>Publish saves a screenshot of all tabs (bottom and top) in your files as well as a text file that translates what is in the editor"
					+ " This can take up to  a minute...";

			// The dirty note is appended to the instructions only for a page with unsaved changes.
			if (pageVodel.isDirty()) {
				text += "<p> Just so you know, your screen is not saved";
			}

			addInstructions(text);
			JEditorPane p = new JEditorPane("text/html", text);
			p.setEditable(false);

			return panel;
		}

		@Override
		protected boolean run() {

			try {

				String dir = dest.getText();

				// Only the suggested default path goes through ensureEmptyDir. A path the user
				// typed goes through ensureDir.
				if (dir.equals(defaultDir))
					exportDir = FileUtil.ensureEmptyDir(dir);
				else
					exportDir = FileUtil.ensureDir(dir);
				assert exportDir.isDirectory();

				// render all if needed

				EditorView view = (EditorView) S.root;
				// While blockUpdate is set, EditorView.maybeUpdate only logs, so showing each
				// frame here does not trigger server updates. The finally block clears it even if
				// the save fails.
				view.blockUpdate = true;

				try {
					for (String name : S.docker.mgr.getAllFrames()) {

						final EyeDock f = (EyeDock) S.docker.mgr
								.getFrame(name);
						if (f.includedInExport)
							S.docker.showFrame(f);
					}

					HasAccountDataService service = (HasAccountDataService) Env
							.getDataService();
					// The Results frame is shown before the update record is built and written as
					// editor.yyml.txt.
					S.docker.showFrame("Results");
					EyeRecord r = service.createUpdateRecord();
					FileUtil.saveFile(exportDir.getAbsolutePath()
							+ File.separator + "editor.yyml.txt", r.toYaml());
				} finally {
					view.blockUpdate = false;

				}

				new LazyAction(2000) {
					@Override
					public void run() {
						try {

							doExport();
						} catch (Exception e) {
							// A failing export is reported to the user and then rethrown wrapped,
							// so the zip action below is never queued.
							SwingRenderingService.get().report(e);
							throw ExceptionUtil.wrap(e);
						}

						// The zip is written beside the folder, using the typed path plus ".zip", in an
						// action queued after doExport's, so it holds the screenshots they take.
						new LazyAction() {
							@Override
							public void run() {
								FileUtil.zip(exportDir, new File(dir + ".zip"));
								SwingRenderingService.get().report(
										"<HTML>Published in <h2>"
												+ exportDir.getPath());

								if (FileUtil.isMac() || FileUtil.isWindows()) {

									try {
										Desktop.getDesktop().open(exportDir);
									} catch (IOException e1) {
										ServiceEnv.adminReport(e1);
									}
								}
							}
						};
					}
				};
				// Any exception in preparing the folder or writing the YAML is reported, and the
				// method returns false.
				return true;
			} catch (Exception e) {
				SwingRenderingService.get().report(e);
				return false;
			}
		}
	}

}
