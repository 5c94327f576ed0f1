/*
 * Builds and launches portfolio summary reports from a dialog backed by a FolioReportVodel.
 * Subclasses fill `refs` and call the create* helpers from their content setup, and each helper
 * adds its panel to the shared `content` panel. Both the affirm action (`run`) and the "Test
 * Report" button write a selection into `vodel.folios` and then call `launchReport`. That method
 * saves an update record in the background, sends it to the server's createSummaryReport endpoint
 * and opens the returned URL in the browser.
 */
package eye.swing.folio;

import com.jidesoft.dialog.ButtonPanel;

import eye.client.yaml.HasAccountDataService;
import eye.page.folio.FolioReportVodel;
import eye.page.stock.EyeRef;
import eye.service.ConnectionService;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.EyeDialog;
import eye.swing.EyeWorker;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.swing.common.RefListView;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeRecord;
import eye.util.UserException;
import eye.util.swing.BrowserUtil;
import eye.util.swing.EyeLabel;
import eye.vodel.Vodel;
import eye.vodel.page.Env;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

import org.apache.commons.lang3.RandomUtils;

public abstract class AbstractReportDialog<F extends FolioReportVodel> extends EyeDialog {

	protected F vodel;

	protected MigPanel content;
	/**
	 * Portfolios the report may cover; it is null until a subclass assigns it, so `run` and the
	 * test button depend on that happening first.
	 */
	protected ArrayList<EyeRef> refs;

	public AbstractReportDialog(F vodel) {
		this.vodel = vodel;
		content = new MigPanel(MigPanel.layoutLC().minHeight("400").minWidth("700"));
		content.setUI(ColorService.editorUI.copy());
	}

	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel panel = super.createButtonPanel();
		addAffirmButton(new EyeButton("Test Report") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The test report picks one random ref; nextInt's upper bound is exclusive, so
				// with 3 refs the index is 0, 1 or 2, and an empty list is refused with a
				// UserException.
				int size = refs.size();
				if (size==0) {
					throw new UserException("You must have at least one portfolio in your selection to test reports ", true);
				}
				ArrayList list = new ArrayList();
				list.add(refs.get(RandomUtils.nextInt(0, size)));
				// This replaces the whole folio selection with the single sample; `run` later
				// restores the full `refs` list.
				vodel.folios.setValue(list, true);
				Env.report("<HTML> Creating a sample report using only " + 
						((EyeRef) list.get(0)).recordLabel
						+ ". When the report is available we will launch in it your browser window.");
				launchReport();
			}

		});
		return panel;
	}

	/**
	 * The widget is cast unchecked to whatever type the caller assigns it to, so a mismatch only
	 * fails at that call site.
	 */
	public <W extends JComponent> W ensureWidget(Vodel v) {
		return ((W) SwingRenderingService.get().ensureWidget(v));
	}

	protected void createBenchmarkPanel() {
		content.add(createBorderScrollPanel(
				(EyePanel)ensureWidget(vodel.benchmarks),									
				"Benchmarks"), 
				new CC().minHeight("150").width("200:50%:800"));
	}
	
	protected JComponent createCustomRefs() {

		RefListView view = ensureWidget(vodel.customFields);
		view.setUI(ColorService.editorUI.copy());
		
		EyePanel panel= new EyePanel(new JScrollPane(view), "Custom Fields");
		
		panel.add(new EyeLabel("<HTML><i>Add Formulas with plot-summary fields to include them in your report", Styles.Fonts.instructions), "South");

		content.add(panel, new CC().minHeight("150").width("200:50%:800"));
		
		return panel;
		
	}

	protected JComponent createOptionPanel() {
		MigPanel panel = new MigPanel(MigPanel.layoutLC().minHeight("100").minWidth("400"));
		panel.setBackground(Color.white);

		List folioOptions = vodel.folioOptions;
		for (int i = 0; i < folioOptions.size(); i++) {
			CC cc = new CC();
			// Every third option starts a new row, including the first; for 7 options the rows
			// hold options 0-2, 3-5 and 6.
			if (i%3==0)
				cc.newline();
			panel.add((JComponent)ensureWidget((Vodel)folioOptions.get(i)), cc);

		}

		content.add(createBorderScrollPanel(panel, "Options"), 
				new CC().dockSouth().minHeight("120").minWidth("500"));
				
			// The inner options panel is returned, not the bordered scroll wrapper that was added
			// to `content`.
			return panel;
		}


	/**
	 * The record is built on the calling thread, saved and sent in the background, and the browser
	 * opens in `done` once the URL is known.
	 */
	protected void launchReport() {
		final EyeRecord record = HasAccountDataService.get().createUpdateRecord();
		record.set("equities-lab-client-url", ConnectionService.get().getAddress());
		// Only subclasses that set reportMetadata, such as the course dialog's email table, add
		// extra rows to the request.
		if (vodel.reportMetadata!=null)
			record.add(vodel.reportMetadata);
		new EyeWorker() {
			String url;

			@Override
			protected void doInBackground() {
				HasAccountDataService.get().doSave(record);
				url = (String) ConnectionService.get().put("PortfolioWorld/createSummaryReport", record, null)
						.require("url");
			}
			@Override
			protected void done() {
				BrowserUtil.launch(url);
			}
		}.execute();
	}


	@Override
	protected boolean run() {
		// Returns true right after the request starts; the report itself arrives later in the
		// browser.
		vodel.folios.setValue(refs,true);
		Env.report("<HTML> Generating reports can take a while.  When the report is available we will launch in it your browser window.");
		launchReport();
		return true;
	}

}
